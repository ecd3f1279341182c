/*
 * Checks the device info plug-in's answers against values set on the Robolectric device: build
 * fields, memory from ActivityManager, ANDROID_ID from secure settings, package name and version,
 * and the two JSON summaries. Before each test the cached advertising id and its requested flag
 * are reset, so every test begins before any lookup. The advertising id is looked up in the
 * background; tests hold the AdvertisingIdClient class monitor to see the answer given before that
 * lookup can finish, and poll to see the answer after.
 */
package com.ixvivik.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import com.drarovik.word.connect.android.GameHost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoPluginTest {
    private Activity game;

    @Before
    public void startGame() {
        // Reset so getGAID and prefetchGAID start a fresh lookup in every test.
        ReflectionHelpers.setStaticField(DeviceInfoPlugin.class, "cachedGAID", null);
        ReflectionHelpers.setStaticField(DeviceInfoPlugin.class, "gaidRequested", false);
        game = GameHost.startGame();
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a61d0b3e874");
    }

    /** getGAID's first answer, given while its background lookup cannot finish yet. */
    private static String gaidBeforeTheLookup() {
        // The monitor is released on return, after which the background lookup may complete.
        synchronized (AdvertisingIdClient.class) {
            return DeviceInfoPlugin.getGAID();
        }
    }

    private static String awaitGaid() throws InterruptedException {
        // Polls every 10 ms for up to 500 tries, about 5 seconds, then returns whatever getGAID
        // gives, still empty if the lookup never finished.
        for (int i = 0; i < 500 && DeviceInfoPlugin.getGAID().isEmpty(); i++) {
            Thread.sleep(10);
        }
        return DeviceInfoPlugin.getGAID();
    }

    @Test
    public void devicePartsComeFromTheDevice() throws Exception {
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 8");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 8_000_000_000L;
        memory.availMem = 3_000_000_000L;
        // The plug-in's memory getters and the JSON memory fields read these values back.
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        assertEquals("5f2c9a61d0b3e874", DeviceInfoPlugin.getAndroidId());
        assertEquals("google", DeviceInfoPlugin.getDeviceBrand());
        assertEquals("Pixel 8", DeviceInfoPlugin.getDeviceModel());
        // The version text reflects the SDK level Robolectric runs at, here API 35.
        assertEquals("Android 15 (API 35)", DeviceInfoPlugin.getSystemVersion());
        assertEquals("1.0 (1)", DeviceInfoPlugin.getAppVersion());
        assertEquals("com.drarovik.word.connect.android", DeviceInfoPlugin.getBundleIdentifier());
        assertEquals(8_000_000_000L, DeviceInfoPlugin.getTotalMemory());
        assertEquals(3_000_000_000L, DeviceInfoPlugin.getAvailableMemory());

        JSONObject info = new JSONObject(DeviceInfoPlugin.getDeviceDetailedInfo());
        assertEquals("Pixel 8", info.getString("model"));
        assertEquals("5f2c9a61d0b3e874", info.getString("androidId"));
        assertEquals(8_000_000_000L, info.getLong("totalMemory"));
        assertEquals(3_000_000_000L, info.getLong("availableMemory"));
        assertEquals("1.0", info.getString("appVersion"));
        assertEquals(1, info.getInt("buildNumber"));
        assertEquals("com.drarovik.word.connect.android", info.getString("bundleIdentifier"));
        JSONObject hardware = new JSONObject(DeviceInfoPlugin.getDeviceHardwareInfo());
        assertEquals("Google", hardware.getString("manufacturer"));
        // cpuCount equals availableProcessors of the JVM that runs the test.
        assertEquals(Runtime.getRuntime().availableProcessors(), hardware.getInt("cpuCount"));
        assertTrue(hardware.has("totalStorage") && hardware.has("availableStorage"));
    }

    @Test
    public void brandNamesKnownMakersElseTheBrand() {
        // An all-capital brand comes back in title case, a recognised manufacturer wins over the
        // brand, and otherwise the brand is kept as given.
        ShadowBuild.setBrand("SAMSUNG");
        assertEquals("Samsung", DeviceInfoPlugin.getDeviceBrand());
        ShadowBuild.setBrand("Redmi");
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals("Xiaomi", DeviceInfoPlugin.getDeviceBrand());
        ShadowBuild.setBrand("Nokia");
        ShadowBuild.setManufacturer("HMD Global");
        assertEquals("Nokia", DeviceInfoPlugin.getDeviceBrand());
    }

    @Test
    public void missingValuesAreLeftOutOfTheDeviceJson() throws Exception {
        JSONObject info;
        // Holding the monitor keeps the advertising id unknown, so gaid is left out; the memory
        // keys are absent because no memory info was set in this test.
        synchronized (AdvertisingIdClient.class) {
            info = new JSONObject(DeviceInfoPlugin.getDeviceDetailedInfo());
        }
        assertFalse(info.has("gaid"));
        assertFalse(info.has("totalMemory"));
        assertFalse(info.has("availableMemory"));
        assertEquals("5f2c9a61d0b3e874", info.getString("androidId"));
    }

    @Test
    public void advertisingIdComesFromPlayServicesAndIsCached() throws Exception {
        assertEquals("", gaidBeforeTheLookup());
        String id = awaitGaid();
        // Round-tripping through UUID proves id is a canonical lowercase UUID string.
        assertEquals(UUID.fromString(id).toString(), id);
        assertEquals(id, DeviceInfoPlugin.getGAIDSync());

        // Only the cache is cleared, the requested flag is left as it is, and prefetching must
        // still give the same id again.
        ReflectionHelpers.setStaticField(DeviceInfoPlugin.class, "cachedGAID", null);
        DeviceInfoPlugin.prefetchGAID();
        assertEquals(id, awaitGaid());
    }
}
