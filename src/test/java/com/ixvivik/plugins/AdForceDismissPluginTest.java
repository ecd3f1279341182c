/*
 * Checks the ad timeout plug-in: a timer started for a Unity object shows a localized dialog after
 * the given seconds, and its button ends the ad and sends OnAdTimeoutDismissed back. Its static
 * state (lifecycle registration, main and current activity, whether the ad runs in its own
 * activity, and the pending timeout) is reset by reflection before each test, and then the game
 * activity is started so the plug-in sees it. Time is advanced with idleMainLooper and a duration,
 * so delayed posts fire exactly at their deadline. A small notification helper is checked for
 * channel and builder creation.
 */
package com.ixvivik.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.drarovik.word.connect.android.GameHost;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdForceDismissPluginTest {
    private Activity game;

    @Before
    public void startGame() {
        // All five fields are reset before the game starts, so no activity, flag or pending
        // timeout from an earlier test carries over.
        ReflectionHelpers.setStaticField(AdForceDismissPlugin.class, "sLifecycleRegistered", false);
        ReflectionHelpers.setStaticField(AdForceDismissPlugin.class, "sMainActivity", null);
        ReflectionHelpers.setStaticField(AdForceDismissPlugin.class, "sCurrentActivity", new WeakReference<Activity>(null));
        ReflectionHelpers.setStaticField(AdForceDismissPlugin.class, "sAdIsSeparateActivity", false);
        ReflectionHelpers.setStaticField(AdForceDismissPlugin.class, "sTimeoutRunnable", null);
        game = GameHost.startGame();
    }

    private static AlertDialog timeoutDialog() {
        // Null when no alert dialog has been shown in this test.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void tapButton(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
    }

    @Test
    public void timeoutShowsTheDialogWhoseButtonEndsTheAdAndTellsUnity() {
        AdForceDismissPlugin.startTimeoutTimer("AdTimeout", 30);
        // One second short of the 30 second limit nothing is shown; the next second crosses it.
        idleMainLooper(29, TimeUnit.SECONDS);
        assertNull(timeoutDialog());
        idleMainLooper(1, TimeUnit.SECONDS);

        AlertDialog dialog = timeoutDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ad Playback Timeout", shadowOf(dialog).getTitle().toString());
        assertEquals("Tap to Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tapButton(dialog);
        assertFalse(dialog.isShowing());
        // When the ad runs inside the game's activity, that activity is the one being finished.
        assertTrue("the back key ended the ad in the game's activity", game.isFinishing());
        assertEquals(List.of("AdTimeout.OnAdTimeoutDismissed()"), GameHost.unityMessages());
    }

    @Test
    public void aSeparateAdActivityGetsTheDialogAndIsFinished() {
        AdForceDismissPlugin.startTimeoutTimer("AdTimeout", 30);
        // Resuming a second activity after the game makes the plug-in treat the ad as a separate
        // activity.
        Activity ad = Robolectric.buildActivity(Activity.class).setup().get();
        idleMainLooper(30, TimeUnit.SECONDS);

        tapButton(timeoutDialog());
        assertTrue(ad.isFinishing());
        // Only the ad activity finishes; the game activity keeps running.
        assertFalse(game.isFinishing());
        assertEquals(List.of("AdTimeout.OnAdTimeoutDismissed()"), GameHost.unityMessages());
    }

    @Test
    public void cancelledInvalidOrLeftTimersShowNothing() {
        AdForceDismissPlugin.startTimeoutTimer("AdTimeout", 30);
        // A cancelled timer, a blank object name and a zero second delay each lead to no dialog,
        // even after 60 seconds.
        AdForceDismissPlugin.cancelTimeoutTimer();
        AdForceDismissPlugin.startTimeoutTimer("", 30);
        AdForceDismissPlugin.startTimeoutTimer("AdTimeout", 0);
        idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(timeoutDialog());

        AdForceDismissPlugin.startTimeoutTimer("AdTimeout", 30);
        // Pausing the newest activity before the deadline also prevents the dialog, and no message
        // reaches Unity.
        Robolectric.buildActivity(Activity.class).setup().pause();
        idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(timeoutDialog());
        assertTrue(GameHost.unityMessages().isEmpty());
    }

    @Test
    @Config(qualifiers = "de")
    public void showTimeoutDialogShowsAtOnceInTheDeviceLanguage() {
        AdForceDismissPlugin.showTimeoutDialog("AdTimeout");
        idleMainLooper();

        AlertDialog dialog = timeoutDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Anzeigenwiedergabe-Timeout", shadowOf(dialog).getTitle().toString());
        assertEquals("Zum Schließen tippen", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tapButton(dialog);
        assertEquals(List.of("AdTimeout.OnAdTimeoutDismissed()"), GameHost.unityMessages());
    }

    @Test
    @Config(qualifiers = "it")
    public void anUnlistedLanguageGetsEnglish() {
        AdForceDismissPlugin.showTimeoutDialog("AdTimeout");
        idleMainLooper();
        assertEquals("Ad Playback Timeout", shadowOf(timeoutDialog()).getTitle().toString());
    }

    @Test
    public void notificationHelperGivesAChannelAndABuilderToPostWith() {
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before notify, so the posted notification carries the channel id
        // "ads".
        manager.createNotificationChannel(
                AdForceDismissNotificationHelper.createChannel("ads", "Ads", NotificationManager.IMPORTANCE_DEFAULT));
        Notification notification = AdForceDismissNotificationHelper.createBuilder(game, "ads")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ad Playback Timeout")
                .build();
        manager.notify(1, notification);

        assertEquals("Ads", manager.getNotificationChannel("ads").getName().toString());
        assertEquals("ads", shadowOf(manager).getNotification(1).getChannelId());
    }
}
