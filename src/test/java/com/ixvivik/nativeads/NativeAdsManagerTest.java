/*
 * Checks the native ad manager's life cycle as Unity drives it: load, readiness, show, hide and
 * destroy, plus the JSON each proxy callback receives. Before each test the singleton field
 * instance is cleared, so getInstance builds a new manager bound to a freshly started game
 * activity, and a proxy callback records each call as a short string. Every step that posts work
 * is followed by idleMainLooper so that callbacks land before the asserts. One test reads the
 * manager's private maps by reflection to prove that reload and destroy release the loader, view
 * and ad they held.
 */
package com.ixvivik.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Dialog;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.drarovik.word.connect.android.GameHost;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsManagerTest {
    /**
     * Ordered record of proxy callbacks; click and close entries leave out the JSON so whole-list
     * comparisons stay short.
     */
    private final List<String> calls = new ArrayList<>();
    private NativeAdsManager ads;

    @Before
    public void startGame() {
        // Without clearing it, getInstance would hand back the manager built for an earlier
        // activity and callback.
        ReflectionHelpers.setStaticField(NativeAdsManager.class, "instance", null);
        ads = NativeAdsManager.getInstance(GameHost.startGame());
        ads.setProxyCallback(new NativeAdProxyCallback() {
            public void onAdLoaded(String unit, String json) { calls.add("loaded " + unit + " " + json); }
            public void onAdFailedToLoad(String unit, String error) { calls.add("failed " + unit + " " + error); }
            public void onAdClicked(String unit, String json) { calls.add("clicked " + unit); }
            public void onAdClosed(String unit, String json) { calls.add("closed " + unit); }
            public void onAdRevenuePaid(String unit, String json) { calls.add("revenue " + unit + " " + json); }
        });
    }

    /**
     * Loads and shows unit, then clears calls so the caller sees only what happens after showing;
     * returns the dialog the ad was shown in.
     */
    private Dialog loadAndShow(String unit) {
        ads.loadNativeAd(unit);
        idleMainLooper();
        ads.showNativeAd(unit, 0, 0, 1080, 1920);
        idleMainLooper();
        calls.clear();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadGivesTheAdAsJson() throws Exception {
        ads.loadNativeAd("home");
        idleMainLooper();

        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("loaded home {"));
        // Strips the "loaded home " prefix from the record, leaving only the JSON payload.
        JSONObject ad = new JSONObject(calls.get(0).substring("loaded home ".length()));
        assertEquals("Test ad for home", ad.getString("headline"));
        // Each of these keys must be present and non-empty; getString throws if a key is missing,
        // failing the test.
        for (String key : new String[]{"body", "callToAction", "advertiser", "network", "networkPlacement"}) {
            assertFalse(key, ad.getString(key).isEmpty());
        }
        assertTrue(ad.getDouble("starRating") > 0);
        assertTrue(ad.getDouble("revenue") > 0);
    }

    @Test
    public void readyFromLoadUntilDestroy() {
        assertFalse(ads.isNativeAdReady("home"));
        loadAndShow("home");
        assertTrue(ads.isNativeAdReady("home"));
        ads.destroyNativeAd("home");
        assertFalse(ads.isNativeAdReady("home"));
    }

    @Test
    public void showRendersTheAdThenReportsRevenueClickAndClose() {
        ads.loadNativeAd("home");
        idleMainLooper();
        // Cleared so calls holds only what showing produces.
        calls.clear();
        ads.showNativeAd("home", 0, 0, 1080, 1920);
        idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Test ad for home", ((TextView) dialog.findViewById(R.id.title_text_view)).getText().toString());
        assertEquals("Install", ((TextView) dialog.findViewById(R.id.cta_button)).getText().toString());
        assertEquals(1, calls.size());
        // Showing reports revenue exactly once.
        assertTrue(calls.get(0).startsWith("revenue home {"));

        dialog.findViewById(R.id.cta_button).performClick();
        dialog.findViewById(R.id.iv_close).performClick();
        idleMainLooper();
        assertFalse(dialog.isShowing());
        // subList(1, ...) skips the revenue entry recorded at show time.
        assertEquals(List.of("clicked home", "closed home"), calls.subList(1, calls.size()));
    }

    @Test
    public void hideDismissesAndDestroyAlsoForgets() {
        Dialog dialog = loadAndShow("home");
        ads.hideNativeAd("home");
        idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("closed home"), calls);
        // Hide keeps the loaded ad, so it is still ready; only destroy forgets it.
        assertTrue(ads.isNativeAdReady("home"));

        dialog = loadAndShow("home");
        ads.destroyNativeAd("home");
        idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("closed home"), calls);
        assertFalse(ads.isNativeAdReady("home"));
    }

    @SuppressWarnings("unchecked")
    private <T> T held(String map) {
        return ((Map<String, T>) ReflectionHelpers.getField(ads, map)).get("home");
    }

    @Test
    public void reloadAndDestroyReleaseEachLoaderAndAd() {
        loadAndShow("home");
        // The loader from the first load; reloading below must replace it, and destroy must
        // release both loaders.
        MaxNativeAdLoader first = held("adLoaders");
        MaxNativeAdView view = held("nativeAdViews");
        ads.loadNativeAd("home");
        idleMainLooper();
        MaxNativeAdLoader second = held("adLoaders");
        MaxAd ad = held("nativeAds");
        ads.destroyNativeAd("home");
        idleMainLooper();
        calls.clear();

        // Loading again through the released loaders must reach no callback at all.
        first.loadAd();
        second.loadAd();
        idleMainLooper();
        assertEquals(List.of(), calls);
        // A new loader is used only to try render, which returns false for the released view and
        // ad.
        assertFalse(new MaxNativeAdLoader("home", view.getContext()).render(view, ad));
    }

    @Test
    public void aBlankUnitFailsAndNothingLoadedShowsNothing() {
        ads.loadNativeAd("");
        idleMainLooper();
        // Two spaces because the blank unit sits between "failed" and the error text.
        assertEquals(List.of("failed  Ad unit id is blank"), calls);
        assertFalse(ads.isNativeAdReady(""));

        // home was never loaded in this test, so showing it must create no dialog.
        ads.showNativeAd("home", 0, 0, 1080, 1920);
        idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
