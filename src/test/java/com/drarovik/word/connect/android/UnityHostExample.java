/*
 * Runs every plug-in once, in the order a game session might, and prints each result instead of
 * asserting, so one run shows the whole Android side end to end. All plug-ins share the one
 * activity from GameHost.startGame. Their asynchronous work is driven by idling the main looper
 * after each step. Dialogs and started activities are found through Robolectric shadows and
 * clicked or answered by hand in place of the player and the system. The final loop dumps every
 * message the game received during the run.
 */
package com.drarovik.word.connect.android;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixvivik.nativeads.NativeAdProxyCallback;
import com.ixvivik.nativeads.NativeAdsManager;
import com.ixvivik.plugins.AdForceDismissPlugin;
import com.ixvivik.plugins.DeviceInfoPlugin;
import com.ixvivik.plugins.NetworkTypePlugin;
import com.ixvivik.sdk.utils.PhotoPickerHelperActivity;
import com.ixvivik.sdk.utils.TeslaPhotoPicker;
import com.lorsanix.android.InstallReferrerHelper;
import com.torrovik.kingkong.GlobalApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does Unity's part and no more. Robolectric starts the app from the manifest; this creates
 * the activity that Unity owns, calls the plug-ins as the game's scripts do and prints what comes back.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        Activity game = GameHost.startGame();
        // The device's part: every device has an ANDROID_ID.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a61d0b3e874");
        print("app class", GlobalApplication.getContext().getClass().getName());
        print("notch height", GlobalApplication.getNotchHeight());

        print("device", DeviceInfoPlugin.getDeviceBrand() + " " + DeviceInfoPlugin.getDeviceModel() + ", "
                + DeviceInfoPlugin.getSystemVersion());
        print("app", DeviceInfoPlugin.getBundleIdentifier() + " " + DeviceInfoPlugin.getAppVersion());
        // Unlike getGAID, which may answer empty while its background lookup runs, this returns
        // the looked-up id.
        print("advertising id", DeviceInfoPlugin.getGAIDSync());
        print("device info", DeviceInfoPlugin.getDeviceDetailedInfo());
        print("hardware info", DeviceInfoPlugin.getDeviceHardwareInfo());
        print("network", NetworkTypePlugin.getNetworkType() + ", connected " + NetworkTypePlugin.isNetworkConnected());

        NativeAdsManager ads = NativeAdsManager.getInstance(game);
        ads.setProxyCallback(new NativeAdProxyCallback() {
            public void onAdLoaded(String unit, String json) { print("onAdLoaded " + unit, json); }
            public void onAdFailedToLoad(String unit, String error) { print("onAdFailedToLoad '" + unit + "'", error); }
            public void onAdClicked(String unit, String json) { print("onAdClicked " + unit, json); }
            public void onAdClosed(String unit, String json) { print("onAdClosed " + unit, json); }
            public void onAdRevenuePaid(String unit, String json) { print("onAdRevenuePaid " + unit, json); }
        });
        // A blank unit id is not loaded: the plug-in reports onAdFailedToLoad with "Ad unit id is
        // blank", so this line shows the failure callback.
        ads.loadNativeAd("");
        ads.loadNativeAd("native_home");
        // Load results are posted to the main looper, so the callbacks only arrive after idling
        // it.
        idleMainLooper();
        print("ad ready", ads.isNativeAdReady("native_home"));
        // Shows the loaded ad in a dialog and reports onAdRevenuePaid before any click.
        ads.showNativeAd("native_home", 0, 0, 1080, 1920);
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Clicking the call-to-action and then the close button yields onAdClicked followed by
        // onAdClosed.
        dialog.findViewById(com.ixvivik.nativeads.R.id.cta_button).performClick();
        dialog.findViewById(com.ixvivik.nativeads.R.id.iv_close).performClick();
        idleMainLooper();
        // Destroy also forgets the ad, so readiness prints false next, whereas hide would keep it
        // ready.
        ads.destroyNativeAd("native_home");
        print("ad ready after destroy", ads.isNativeAdReady("native_home"));

        // With a 5 second timer, idling exactly 5 seconds is enough to show the timeout dialog.
        AdForceDismissPlugin.startTimeoutTimer("AdTimeout", 5);
        idleMainLooper(5, TimeUnit.SECONDS);
        AlertDialog timeout = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        print("timeout dialog", Shadows.shadowOf(timeout).getTitle() + " / " + Shadows.shadowOf(timeout).getMessage());
        // Tapping the button ends the ad and sends OnAdTimeoutDismissed to AdTimeout, which
        // appears in the messages printed at the end.
        timeout.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        TeslaPhotoPicker.pickImageOnly("Gallery", "OnPhotoPicked");
        // Robolectric only records the intent the plug-in started, so the helper activity is built
        // by hand from it.
        Intent helper = Shadows.shadowOf(game).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(PhotoPickerHelperActivity.class, helper).create().get();
        Intent systemPicker = Shadows.shadowOf(picker).getNextStartedActivityForResult().intent;
        print("system picker", systemPicker.getAction() + " " + systemPicker.getType());
        // Answering the helper's request with a content URI makes it send a success JSON to
        // Gallery.OnPhotoPicked.
        Shadows.shadowOf(picker).receiveResult(systemPicker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The referrer contains gclid, which the helper reports as an install from Google Ads.
        GameHost.installPlayStore("utm_source=google&utm_medium=cpc&gclid=EAIaIQ");
        InstallReferrerHelper referrer = new InstallReferrerHelper();
        // The callback runs once the bind to the store's service completes on the main looper, and
        // it closes the connection after printing.
        referrer.getInstallReferrer((url, isGoogleAdWords) -> {
            print("install referrer", url + ", from Google Ads " + isGoogleAdWords);
            System.out.print(referrer.getReferrerInfo(url));
            referrer.endConnection();
        });
        idleMainLooper();

        // Printed last, so the list covers every message sent to the game during the whole run,
        // oldest first.
        for (String message : GameHost.unityMessages()) {
            print("Unity received", message);
        }
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }
}
