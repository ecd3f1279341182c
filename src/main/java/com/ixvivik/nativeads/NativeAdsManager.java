/*
 * Loads, shows and disposes of AppLovin MAX native ads for each ad unit ID, and reports their
 * events as JSON strings through a NativeAdProxyCallback. One singleton holds four concurrent maps
 * keyed by ad unit ID: the loader, the loaded ad, the shown view and the fullscreen dialog. The
 * expected order is loadNativeAd, then wait for onAdLoaded, then showNativeAd, and later
 * hideNativeAd or destroyNativeAd; showing does nothing until a load has stored an ad. Dialog work
 * is posted to the main looper, and rendering is posted again to the ad view so it runs after the
 * dialog has set its content.
 */
package com.ixvivik.nativeads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NativeAdsManager implements MaxAdRevenueListener {
    private static final String TAG = "NativeAdsManager";
    /**
     * Created once by getInstance; later calls ignore their context argument.
     */
    private static NativeAdsManager instance;
    /**
     * Must be an Activity by the time showNativeAd runs, because it is cast to one to build the ad
     * view; otherwise the cast throws and the catch in showNativeAd reports onAdClosed.
     */
    private Context context;
    /**
     * May be null; each event path checks it and drops the event when it is unset.
     */
    private NativeAdProxyCallback proxyCallback;

    /**
     * Holds the latest loaded ad for each unit. The entry stays after showing, so the same ad can
     * be shown again until destroyNativeAd removes it.
     */
    private Map<String, MaxAd> nativeAds = new ConcurrentHashMap<>();
    private Map<String, MaxNativeAdView> nativeAdViews = new ConcurrentHashMap<>();
    /**
     * Holds the current loader for each unit; rendering and destroying look the loader up here at
     * the moment they run.
     */
    private Map<String, MaxNativeAdLoader> adLoaders = new ConcurrentHashMap<>();
    /**
     * Holds the dialog tracked for each unit; the close button and hideNativeAd remove the entry.
     */
    private Map<String, Dialog> nativeAdDialogs = new ConcurrentHashMap<>();
    /**
     * Posts UI work to the main thread, so show and hide can be called from any thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Get singleton instance
     */
    public static synchronized NativeAdsManager getInstance(Context context) {
        // synchronized keeps two first calls from building two instances.
        if (instance == null) {
            instance = new NativeAdsManager(context);
        }
        return instance;
    }

    private NativeAdsManager(Context context) {
        this.context = context;
    }

    public void setProxyCallback(NativeAdProxyCallback callback) {
        this.proxyCallback = callback;
    }

    /**
     * Load native ad
     */
    public void loadNativeAd(final String adUnitId) {
        Log.d(TAG, "Loading native ad for unit: " + adUnitId);
        // Each call makes a new loader and stores it at once. The replaced loader is kept in
        // oldLoader and is destroyed only after this new load succeeds, and until then the old ad
        // stays in nativeAds.
        MaxNativeAdLoader adLoader = new MaxNativeAdLoader(adUnitId, context);
        final MaxNativeAdLoader oldLoader = adLoaders.put(adUnitId, adLoader);
        adLoader.setRevenueListener(this);

        adLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd ad) {
                Log.d(TAG, "Native ad loaded successfully");

                // Destroy old ad and the loader it came from, if they exist
                MaxAd oldAd = nativeAds.get(adUnitId);
                if (oldAd != null) {
                    // The previous ad for this unit is released through the new loader before its
                    // map entry is overwritten, so at most one ad per unit is kept.
                    adLoader.destroy(oldAd);
                }
                if (oldLoader != null) {
                    oldLoader.destroy();
                }

                // Store new ad
                MaxNativeAd nativeAd = ad.getNativeAd();
                // From here on, isNativeAdReady returns true for this unit.
                nativeAds.put(adUnitId, ad);

                // Notify proxy callback
                if (proxyCallback != null) {
                    String adInfo = createAdInfo(nativeAd, ad);
                    proxyCallback.onAdLoaded(adUnitId, adInfo);
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitIdStr, final MaxError error) {
                Log.e(TAG, "Native ad failed to load: " + error.getMessage());

                if (proxyCallback != null) {
                    // This uses the unit ID the SDK reports, while the other events use the
                    // adUnitId this load was started with.
                    proxyCallback.onAdFailedToLoad(adUnitIdStr, error.getMessage());
                }
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                Log.d(TAG, "Native ad clicked");

                if (proxyCallback != null) {
                    MaxNativeAd nativeAd = ad.getNativeAd();
                    if (ad != null) {
                        String adInfo = createAdInfo(nativeAd, ad);
                        proxyCallback.onAdClicked(adUnitId, adInfo);
                    }
                }
            }
        });

        adLoader.loadAd();
    }

    /**
     * Check if native ad is ready
     */
    public boolean isNativeAdReady(String adUnitId) {
        return nativeAds.containsKey(adUnitId) && nativeAds.get(adUnitId) != null;
    }

    /**
     * Show native ad in a fullscreen dialog
     */
    public void showNativeAd(final String adUnitId, final int x, final int y, final int width, final int height) {
        Log.d(TAG, "Showing native ad for unit: " + adUnitId);

        // The ad is read on the calling thread, so a show must follow onAdLoaded. With no stored
        // ad, nothing is posted and no callback fires.
        final MaxAd maxAd = nativeAds.get(adUnitId);
        if (maxAd == null) {
            Log.e(TAG, "No native ad available for unit: " + adUnitId);
            return;
        }

        // Show on main thread
        mainHandler.post(() -> {
            try {
                final MaxNativeAd nativeAd = maxAd.getNativeAd();
                // Create dialog for fullscreen overlay
                final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                // Touches outside the dialog do not dismiss it; the close button or hideNativeAd
                // closes it.
                dialog.setCanceledOnTouchOutside(false);

                // Create native ad view
                final MaxNativeAdView adView = createNativeAdView((Activity) context, nativeAd, x, y, width, height);
                dialog.setContentView(adView);

                // Set dialog window parameters for fullscreen
                Window window = dialog.getWindow();
                if (window != null) {
                    // Make fullscreen
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                }

                // Show dialog
                dialog.show();

                // Store dialog and ad view; a dialog still shown for this unit gives way to the new one
                Dialog oldDialog = nativeAdDialogs.put(adUnitId, dialog);
                // The map entry is replaced first and the old dialog is dismissed after the new
                // one is shown, which keeps one tracked dialog per unit. The old dialog's dismiss
                // listener still reports onAdClosed for it.
                if (oldDialog != null && oldDialog.isShowing()) {
                    oldDialog.dismiss();
                }
                nativeAdViews.put(adUnitId, adView);

                // Render ad view after it is attached
                adView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            View contentView = adView.findViewById(R.id.media_view_container);
                            if (contentView != null) {
                                contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            }
                            // The loader is read when this post runs; if destroyNativeAd has
                            // removed it in the meantime, the view stays unrendered.
                            MaxNativeAdLoader adLoader = adLoaders.get(adUnitId);
                            if (adLoader != null) {
                                adLoader.render(adView, maxAd);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Error rendering native ad: " + e.getMessage());
                        }
                    }
                });

                View ivClose = adView.findViewById(R.id.iv_close);
                View optionView = adView.findViewById(R.id.options_view);
                if (optionView != null) {
                    // The options container is made visible here, before the posted render has
                    // run.
                    optionView.setVisibility(View.VISIBLE);
                }

                // Close button dismisses the dialog
                if (ivClose != null) {
                    ivClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing triggers the dismiss listener below, which reports
                            // onAdClosed; the map entry is removed afterwards.
                            dialog.dismiss();
                            nativeAdDialogs.remove(adUnitId);
                        }
                    });
                }

                // Handle dialog dismiss
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on each dismissal of this dialog, whether by the close button,
                        // hideNativeAd or a newer dialog for the same unit, so each shown dialog
                        // reports onAdClosed when it goes away.
                        String adInfo = createAdInfo(nativeAd, maxAd);
                        if (proxyCallback != null) {
                            proxyCallback.onAdClosed(adUnitId, adInfo);
                        }
                    }
                });

                Log.d(TAG, "Native ad displayed successfully in fullscreen dialog");

            } catch (Exception e) {
                Log.e(TAG, "Error showing native ad: " + e.getMessage());
                // The ad could not be shown, so the caller is told it closed and does not wait for it.
                if (proxyCallback != null) {
                    proxyCallback.onAdClosed(adUnitId, createAdInfo(maxAd.getNativeAd(), maxAd));
                }
            }
        });
    }

    /**
     * Hide native ad
     */
    public void hideNativeAd(String adUnitId) {
        Log.d(TAG, "Hiding native ad for unit: " + adUnitId);

        mainHandler.post(() -> {
            // Dismiss dialog
            Dialog dialog = nativeAdDialogs.get(adUnitId);
            // A dialog that is no longer showing is left in the map. Only a showing dialog is
            // dismissed and removed, which also fires its onAdClosed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                nativeAdDialogs.remove(adUnitId);
            }
        });
    }

    /**
     * Destroy native ad and clean up resources
     */
    public void destroyNativeAd(String adUnitId) {
        Log.d(TAG, "Destroying native ad for unit: " + adUnitId);

        // Hide ad first
        hideNativeAd(adUnitId);

        // Clean up resources
        nativeAdViews.remove(adUnitId);
        // hideNativeAd only queues its work on the main thread, so these entries are cleared and
        // the loader destroyed before the dialog is actually dismissed.
        MaxAd ad = nativeAds.remove(adUnitId);
        MaxNativeAdLoader adLoader = adLoaders.remove(adUnitId);
        if (adLoader != null) {
            if (ad != null) {
                // The ad is released before its loader, and only when both entries existed.
                adLoader.destroy(ad);
            }
            adLoader.destroy();
        }
    }

    /**
     * Create native ad view
     */
    private MaxNativeAdView createNativeAdView(Activity activity, MaxNativeAd nativeAd, int x, int y, int width, int height) {
        MaxNativeAdViewBinder binder = createNativeAdViewBinder();
        MaxNativeAdView adView = new MaxNativeAdView(nativeAd, binder, activity);

        // Set layout params
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The view fills its parent; the dialog window is also set to MATCH_PARENT, so the ad
        // covers the screen.
        adView.setLayoutParams(layoutParams);
        adView.setLayerType(View.LAYER_TYPE_HARDWARE, null); // Enable hardware acceleration

        return adView;
    }


    private MaxNativeAdViewBinder createNativeAdViewBinder() {

        // Binds the layout's views to ad fields by ID so the SDK can fill them; iv_close is not
        // part of the binder and is looked up separately in showNativeAd.
        return new MaxNativeAdViewBinder.Builder(R.layout.native_custom_ad_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();
    }

    /**
     * Create JSON string from native ad info
     */
    private String createAdInfo(MaxNativeAd nativeAd, MaxAd ad) {
        try {
            JSONObject json = new JSONObject();
            // Null text fields become empty strings and a null star rating becomes 0.0, so the
            // JSON always carries the same eight keys.
            json.put("headline", nativeAd.getTitle() != null ? nativeAd.getTitle() : "");
            json.put("body", nativeAd.getBody() != null ? nativeAd.getBody() : "");
            json.put("callToAction", nativeAd.getCallToAction() != null ? nativeAd.getCallToAction() : "");
            json.put("advertiser", nativeAd.getAdvertiser() != null ? nativeAd.getAdvertiser() : "");
            json.put("starRating", nativeAd.getStarRating() != null ? nativeAd.getStarRating() : 0.0);
            json.put("network", ad.getNetworkName() != null ? ad.getNetworkName() : "");
            json.put("networkPlacement", ad.getNetworkPlacement() != null ? ad.getNetworkPlacement() : "");
            // A zero or negative revenue is written as 0.0; for example, -1.0 gives "revenue":0.0.
            json.put("revenue", ad.getRevenue() > 0 ? ad.getRevenue() : 0.0);

            return json.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error creating JSON for native ad: " + e.getMessage());
            return "{}";
        }
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // The unit ID is taken from the ad itself, because this one listener serves every loader.
        String adUnitId = ad.getAdUnitId();
        Log.d(TAG, "Native ad revenue paid for unit: " + adUnitId + ", revenue: " + ad.getRevenue());

        if (ad != null && proxyCallback != null) {
            String adInfo = createAdInfo(ad.getNativeAd(), ad);
            proxyCallback.onAdRevenuePaid(adUnitId, adInfo);
        }
    }
}
