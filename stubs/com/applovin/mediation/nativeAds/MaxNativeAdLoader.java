// Stand-in for AppLovin MAX (an ad service): answers loadAd on the main thread, a blank unit with a
// MaxError and any other unit with a test ad whose texts name that unit; render fills the bound views,
// reports the impression's revenue and makes the call to action report clicks. A destroyed loader loads
// nothing more, not even an answer still pending, and a destroyed ad renders no more.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxAdRevenueListener revenueListener;
    private MaxNativeAdListener nativeAdListener;
    private boolean destroyed;

    /**
     * The context is not used: no request leaves the device, and loadAd builds every ad itself.
     */
    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        nativeAdListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            // Only a blank unit fails; the SDK also fails on network or no-fill errors, which
            // never happen here.
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                nativeAdListener.onNativeAdLoadFailed(adUnitId, new MaxError("Ad unit id is blank"));
                return;
            }
            MaxNativeAd nativeAd = new MaxNativeAd("Test ad for " + adUnitId, "A test native ad of unit " + adUnitId,
                    "Install", "Test advertiser", 4.5);
            // Every ad gets the same network name, a revenue of 0.01 and a null view.
            nativeAdListener.onNativeAdLoaded(null, new MaxAd(adUnitId, nativeAd, "Test network", adUnitId, 0.01));
        });
    }

    public boolean render(MaxNativeAdView view, MaxAd ad) {
        MaxNativeAdViewBinder binder = view.binder;
        MaxNativeAd nativeAd = ad.getNativeAd();
        if (destroyed || nativeAd.destroyed) {
            return false;
        }
        ((TextView) view.findViewById(binder.titleTextViewId)).setText(nativeAd.getTitle());
        ((TextView) view.findViewById(binder.bodyTextViewId)).setText(nativeAd.getBody());
        RatingBar rating = new RatingBar(view.getContext());
        rating.setRating(nativeAd.getStarRating().floatValue());
        ((ViewGroup) view.findViewById(binder.starRatingContentViewGroupId)).addView(rating);
        TextView callToAction = view.findViewById(binder.callToActionButtonId);
        callToAction.setText(nativeAd.getCallToAction());
        callToAction.setOnClickListener(v -> nativeAdListener.onNativeAdClicked(ad));
        // Revenue is reported on each successful render, so rendering one ad twice reports it
        // twice.
        revenueListener.onAdRevenuePaid(ad);
        return true;
    }

    public void destroy(MaxAd ad) {
        ad.getNativeAd().destroyed = true;
    }

    public void destroy() {
        destroyed = true;
    }
}
