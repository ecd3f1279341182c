// Stand-in for the Unity engine's UnityPlayer: the activity that Unity owns, and UnitySendMessage, which
// hands each message on to the game as one log line (tag "Unity").
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /**
     * Null until a test sets it; Unity sets it itself.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
