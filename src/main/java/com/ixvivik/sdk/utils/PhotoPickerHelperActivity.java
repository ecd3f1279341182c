/*
 * Opens a system file picker for a calling Unity game and reports the outcome back to it. onCreate
 * reads the MIME type, game object name and callback method from the launching intent into static
 * fields, then launches the picker once. onActivityResult turns the chosen URI or the failure into
 * a small JSON string, which sendCallback delivers through UnityPlayer.UnitySendMessage before the
 * activity finishes. On Android 10 and later it first tries to keep read access to the URI beyond
 * this activity.
 */
package com.ixvivik.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class PhotoPickerHelperActivity extends Activity {

    /**
     * Only results carrying this code are handled; any other result leaves the activity open and
     * sends nothing to Unity.
     */
    private static final int REQUEST_CODE = 10001;
    private static final String TAG = "PhotoPickerHelper";

    /**
     * Static, so the values set in onCreate are what sendCallback reads later; each new launch
     * overwrites them for every instance.
     */
    private static String callbackMethod;
    private static String gameObjectName;
    private static String intentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get parameters from intent
        intentType = getIntent().getStringExtra("intentType");
        gameObjectName = getIntent().getStringExtra("gameObjectName");
        callbackMethod = getIntent().getStringExtra("callbackMethod");

        Log.d(TAG, "Starting picker for type: " + intentType);
        Log.d(TAG, "Android version: " + Build.VERSION.SDK_INT);

        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ - Use OPEN_DOCUMENT with persistable permission
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            Log.d(TAG, "Using ACTION_OPEN_DOCUMENT with persistable permission");
        } else {
            // Android 9 and below - Use GET_CONTENT
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            Log.d(TAG, "Using ACTION_GET_CONTENT");
        }
        // A missing extra falls back to any image type.
        intent.setType(intentType != null ? intentType : "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // A recreated activity already has its picker open, and gets that picker's result.
        if (savedInstanceState == null) {
            startActivityForResultWithLogging(this, intent, REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode);

        if (requestCode == REQUEST_CODE) {
            // A non-OK result code and a missing result intent are both reported as "User
            // cancelled".
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Log.d(TAG, "Received URI: " + uri.toString());

                    // Take persistable URI permission for Android 10+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            // A SecurityException here is reported as a failure and ends the
                            // activity early, while any other exception is only logged and the URI
                            // is still sent as a success.
                            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Log.d(TAG, "Successfully took persistable URI permission");
                        } catch (SecurityException e) {
                            Log.e(TAG, "Failed to take persistable permission: " + e.getMessage());
                            e.printStackTrace();
                            sendCallback(false, "", "Permission denied: " + e.getMessage());
                            finish();
                            return;
                        } catch (Exception e) {
                            // Catch any other unexpected exceptions
                            Log.w(TAG, "Exception when taking persistable permission: " + e.getMessage());
                            // Still proceed with the URI
                        }
                    }

                    sendCallback(true, uri.toString(), "");
                } else {
                    sendCallback(false, "", "No URI");
                }
            } else {
                sendCallback(false, "", "User cancelled");
            }

            // Reached for every result with this request code, so the helper closes once Unity has
            // its answer.
            finish();
        }
    }

    private void sendCallback(boolean success, String uri, String error) {
        try {
            String json;
            if (success) {
                // For example, an error text of bad"name is sent as
                // {"success":false,"uri":"","error":"bad\"name"}.
                json = "{\"success\":true,\"uri\":\"" + escapeJson(uri) + "\",\"error\":\"\"}";
            } else {
                json = "{\"success\":false,\"uri\":\"\",\"error\":\"" + escapeJson(error) + "\"}";
            }
            Log.d(TAG, "Sending callback: " + json);
            // Exceptions are only logged, so a failed send leaves Unity with no reply at all.
            UnityPlayer.UnitySendMessage(gameObjectName, callbackMethod, json);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send callback: " + e.getMessage());
        }
    }

    // Escapes backslashes and quotes so the value stays a valid JSON string
    private static String escapeJson(String value) {
        // Callers pass non-null text; a null here would make the concatenation write the word null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Logs the call through Logger, then starts the picker; a null intent returns without starting
     * anything, leaving the activity open.
     */
    public static void startActivityForResultWithLogging(PhotoPickerHelperActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/ixvivik/sdk/utils/PhotoPickerHelperActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
