/*
 * Checks how the network plug-in names and judges the active connection from ConnectivityManager
 * capabilities. activeNetwork replaces the capabilities of Robolectric's default active network
 * with a single transport, a downstream bandwidth and, optionally, the internet capability. Each
 * test then reads getNetworkType and isNetworkConnected.
 */
package com.ixvivik.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.drarovik.word.connect.android.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypePluginTest {
    private ConnectivityManager connectivity;

    @Before
    public void startGame() {
        connectivity = (ConnectivityManager) GameHost.startGame().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void activeNetwork(int transport, int downstreamKbps, boolean internet) {
        // Built from scratch, so no transport or capability from the default network remains.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        shadowOf(capabilities).setLinkDownstreamBandwidthKbps(downstreamKbps);
        if (internet) {
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    @Test
    public void wifiIsWifiAndConnected() {
        activeNetwork(NetworkCapabilities.TRANSPORT_WIFI, 5_000, true);
        assertEquals("WiFi", NetworkTypePlugin.getNetworkType());
        assertTrue(NetworkTypePlugin.isNetworkConnected());
    }

    @Test
    public void cellularGenerationFollowsDownstreamBandwidth() {
        // Pairs probe both sides of each threshold: 100000 kbps and up is 5G, 10000 to 99999 is
        // 4G, 1000 to 9999 is 3G and below 1000 is 2G.
        int[] kbps = {100_000, 99_999, 10_000, 9_999, 1_000, 999};
        String[] generation = {"5G", "4G", "4G", "3G", "3G", "2G"};
        for (int i = 0; i < kbps.length; i++) {
            activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, kbps[i], true);
            assertEquals(kbps[i] + " kbps", generation[i], NetworkTypePlugin.getNetworkType());
        }
    }

    @Test
    public void noActiveNetworkOrNoInternetIsNotConnected() {
        activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, 50_000, false);
        // The type still comes from transport and bandwidth when the internet capability is
        // missing; only the connected check needs that capability.
        assertEquals("4G", NetworkTypePlugin.getNetworkType());
        assertFalse(NetworkTypePlugin.isNetworkConnected());

        // Deactivating the default network and removing the active network info gives NoNetwork.
        shadowOf(connectivity).setDefaultNetworkActive(false);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("NoNetwork", NetworkTypePlugin.getNetworkType());
        assertFalse(NetworkTypePlugin.isNetworkConnected());
    }
}
