package com.ixvivik.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class TeslaPhotoPicker {
    private static final String TAG = "TeslaPhotoPicker";

    /**
     * Pick an image only
     * @param gameObjectName Unity GameObject name
     * @param callbackMethod Unity callback method name
     */
    public static void pickImageOnly(String gameObjectName, String callbackMethod) {
        launchHelper("image/*", gameObjectName, callbackMethod);
    }

    /**
     * Pick a video only
     * @param gameObjectName Unity GameObject name
     * @param callbackMethod Unity callback method name
     */
    public static void pickVideoOnly(String gameObjectName, String callbackMethod) {
        launchHelper("video/*", gameObjectName, callbackMethod);
    }

    /**
     * Pick image or video
     * @param gameObjectName Unity GameObject name
     * @param callbackMethod Unity callback method name
     */
    public static void pickImageAndVideo(String gameObjectName, String callbackMethod) {
        launchHelper("*/*", gameObjectName, callbackMethod);
    }

    /**
     * Pick by MIME type
     * @param mimeType MIME type to pick
     * @param gameObjectName Unity GameObject name
     * @param callbackMethod Unity callback method name
     */
    public static void pickByMimeType(String mimeType, String gameObjectName, String callbackMethod) {
        // The MIME type is passed through unchecked, so a null value becomes a null extra.
        launchHelper(mimeType, gameObjectName, callbackMethod);
    }

    private static void launchHelper(String intentType, String gameObjectName, String callbackMethod) {
        try {
            Intent intent = new Intent(UnityPlayer.currentActivity, PhotoPickerHelperActivity.class);
            // These extra keys must stay in step with whatever reads them in
            // PhotoPickerHelperActivity; renaming one here means renaming it there.
            intent.putExtra("intentType", intentType);
            intent.putExtra("gameObjectName", gameObjectName);
            intent.putExtra("callbackMethod", callbackMethod);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithLogging(UnityPlayer.currentActivity, intent);
            Log.d(TAG, "Started PhotoPickerHelperActivity for type: " + intentType);
        } catch (Exception e) {
            Log.e(TAG, "Failed to start helper activity: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Logs the call through SafeDK, then starts the activity unless the intent is null.
     */
    public static void startActivityWithLogging(Activity activity, Intent intent) {
        // The SafeDK log runs before the null check, so even a null intent is logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
