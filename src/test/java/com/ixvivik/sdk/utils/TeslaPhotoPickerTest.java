/*
 * Checks the photo picker plug-in's round trip. A pick call starts PhotoPickerHelperActivity from
 * the game, the helper asks the system to open a document of the requested MIME type, and its
 * result is sent to Unity as JSON with success, uri and error fields. Robolectric records started
 * activities instead of running them, so systemPicker builds each helper by hand and the tests
 * answer it with receiveResult.
 */
package com.ixvivik.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.drarovik.word.connect.android.GameHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeslaPhotoPickerTest {
    private Activity game;
    /**
     * The helper most recently built by systemPicker; tests answer its request through this field.
     */
    private Activity helper;

    @Before
    public void startGame() {
        game = GameHost.startGame();
    }

    /** Starts the helper that the plug-in asked for and gives back the system picker's intent. */
    private Intent systemPicker() {
        Intent started = shadowOf(game).getNextStartedActivity();
        // Fails early if the plug-in started anything other than the helper activity.
        assertEquals(PhotoPickerHelperActivity.class.getName(), started.getComponent().getClassName());
        helper = Robolectric.buildActivity(PhotoPickerHelperActivity.class, started).create().get();
        return shadowOf(helper).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aPickedImageReachesUnity() {
        TeslaPhotoPicker.pickImageOnly("Gallery", "OnPhotoPicked");
        Intent picker = systemPicker();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        shadowOf(helper).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(List.of("Gallery.OnPhotoPicked({\"success\":true,"
                + "\"uri\":\"content://media/external/images/media/7\",\"error\":\"\"})"), GameHost.unityMessages());
        // The helper finishes after reporting, which hands control back to the game.
        assertTrue(helper.isFinishing());
    }

    @Test
    public void eachPickAsksForItsTypeAndFailuresReachUnity() {
        TeslaPhotoPicker.pickVideoOnly("Gallery", "OnVideo");
        Intent picker = systemPicker();
        assertEquals("video/*", picker.getType());
        // A cancelled result reports "User cancelled", and an OK result without data reports "No
        // URI".
        shadowOf(helper).receiveResult(picker, Activity.RESULT_CANCELED, null);

        TeslaPhotoPicker.pickImageAndVideo("Gallery", "OnMedia");
        picker = systemPicker();
        assertEquals("*/*", picker.getType());
        shadowOf(helper).receiveResult(picker, Activity.RESULT_OK, new Intent());

        TeslaPhotoPicker.pickByMimeType("image/png", "Gallery", "OnPng");
        picker = systemPicker();
        assertEquals("image/png", picker.getType());
        // The quote and backslash in this URI check that the JSON sent to Unity escapes them.
        shadowOf(helper).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://docs/a\"b\\c.png")));

        assertEquals(List.of(
                "Gallery.OnVideo({\"success\":false,\"uri\":\"\",\"error\":\"User cancelled\"})",
                "Gallery.OnMedia({\"success\":false,\"uri\":\"\",\"error\":\"No URI\"})",
                "Gallery.OnPng({\"success\":true,\"uri\":\"content://docs/a\\\"b\\\\c.png\",\"error\":\"\"})"),
                GameHost.unityMessages());
    }
}
