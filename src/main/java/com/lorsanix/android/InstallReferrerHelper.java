/*
 * Reads the app's install referrer and passes it to an InstallReferrerCallback, together with a
 * flag that is set when the referrer holds a gclid= or dclid= click identifier. getInstallReferrer
 * stores the callback, builds a client from the current Unity activity's application context and
 * starts an asynchronous connection. On OK, the listener calls getReferrerDetails, which reads the
 * referrer and reports it. On every other outcome, the callback receives a status message in place
 * of a referrer, with false. getReferrerInfo formats a referrer into readable lines, and
 * endConnection closes the client when the caller is done.
 */
package com.lorsanix.android;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.unity3d.player.UnityPlayer;

public class InstallReferrerHelper {
    private static final String TAG = "InstallReferrerHelper";
    /**
     * Replaced on each getInstallReferrer call, and read by getReferrerDetails once the connection
     * is set up.
     */
    private InstallReferrerClient referrerClient;
    /**
     * Kept so the connection listener and getReferrerDetails report to the same caller.
     */
    private InstallReferrerCallback callback;

    public interface InstallReferrerCallback {
        /**
         * referrerUrl holds either the raw referrer or, on failure, a readable status text;
         * isGoogleAdWords can be true only when a real referrer was read.
         */
        void onResult(String referrerUrl, boolean isGoogleAdWords);
    }

    public InstallReferrerHelper() {}

    public void getInstallReferrer(InstallReferrerCallback callback) {
        this.callback = callback;
        
        try {
            // If no Unity activity is current, this throws and the catch below reports the error
            // text.
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            referrerClient = InstallReferrerClient.newBuilder(context).build();
            
            // The result comes through this listener, not as a return value from
            // getInstallReferrer.
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established - get referrer details
                            getReferrerDetails();
                            break;
                            
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not supported on this device
                            Log.w(TAG, "Install referrer not supported");
                            if (callback != null) {
                                callback.onResult("Install referrer not supported", false);
                            }
                            break;
                            
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            Log.w(TAG, "Install referrer service unavailable");
                            if (callback != null) {
                                callback.onResult("Install referrer service unavailable", false);
                            }
                            break;
                            
                        default:
                            // Codes without a case above are reported as text that includes their
                            // numeric value.
                            Log.w(TAG, "Install referrer response code: " + responseCode);
                            if (callback != null) {
                                callback.onResult("Install referrer response code: " + responseCode, false);
                            }
                    }
                }
                
                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // A disconnect only logs; no callback is made and no reconnect is tried.
                    Log.d(TAG, "Install referrer service disconnected");
                }
            });
            
        } catch (Exception e) {
            Log.e(TAG, "Error starting install referrer connection", e);
            if (callback != null) {
                callback.onResult("Error starting install referrer connection", false);
            }
        }
    }

    private void getReferrerDetails() {
        try {
            // This runs from the setup listener after OK, so the client is connected here.
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            
            // An empty referrer is treated like a missing one and reported as "No install referrer
            // found".
            if (referrerUrl != null && !referrerUrl.isEmpty()) {
                // Check if it's from Google AdWords
                boolean isGoogleAdWords = isGoogleAdWordsInstall(referrerUrl);
                
                Log.d(TAG, "Install referrer: " + referrerUrl + ", isGoogleAdWords: " + isGoogleAdWords);
                
                if (callback != null) {
                    callback.onResult(referrerUrl, isGoogleAdWords);
                }
            } else {
                Log.d(TAG, "No install referrer found");
                if (callback != null) {
                    callback.onResult("No install referrer found", false);
                }
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error getting referrer details", e);
            if (callback != null) {
                callback.onResult("Error getting referrer details", false);
            }
        }
    }

    private boolean isGoogleAdWordsInstall(String referrerUrl) {
        if (referrerUrl == null || referrerUrl.isEmpty()) {
            return false;
        }
        
        // Convert to lowercase for case-insensitive matching
        String lowerReferrer = referrerUrl.toLowerCase();
        
        // Click identifiers present in the referrer
        if (lowerReferrer.contains("gclid=")) {
            return true;
        }
        
        if (lowerReferrer.contains("dclid=")) {
            return true;
        }
        
        // For example, "utm_source=store&gclid=abc" returns true, while "utm_source=store" returns
        // false.
        return false;
    }

    private String extractParameterValue(String referrerUrl, String paramName) {
        try {
            // Splits on & and then on =; for "utm_source=store&utm_medium=cpc" and "utm_medium" it
            // returns "cpc". A part whose value itself contains = splits into more than two pieces
            // and is skipped, and the name match is case-sensitive.
            String[] parts = referrerUrl.split("&");
            for (String part : parts) {
                String[] keyValue = part.split("=");
                if (keyValue.length == 2 && keyValue[0].equals(paramName)) {
                    return keyValue[1];
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error extracting parameter: " + paramName, e);
        }
        // null means the parameter was absent or could not be read.
        return null;
    }

    public String getReferrerInfo(String referrerUrl) {
        if (referrerUrl == null || referrerUrl.isEmpty()) {
            return "No referrer";
        }
        
        StringBuilder info = new StringBuilder();
        // Each parameter found adds a "name: value" line; for example,
        // "utm_source=store&gclid=abc" gives "Referrer: utm_source=store&gclid=abc\nutm_source:
        // store\ngclid: abc\n".
        info.append("Referrer: ").append(referrerUrl).append("\n");
        
        // Extract common UTM parameters
        String[] utmParams = {"utm_source", "utm_medium", "utm_campaign", "utm_content", "utm_term", "gclid", "dclid"};
        
        for (String param : utmParams) {
            String value = extractParameterValue(referrerUrl, param);
            if (value != null) {
                info.append(param).append(": ").append(value).append("\n");
            }
        }
        
        return info.toString();
    }

    public void endConnection() {
        // Only a client that is ready is closed, so calling this before getInstallReferrer, or
        // before the client is ready, does nothing.
        if (referrerClient != null && referrerClient.isReady()) {
            referrerClient.endConnection();
        }
    }
}
