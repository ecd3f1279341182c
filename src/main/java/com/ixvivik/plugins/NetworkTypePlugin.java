/*
 * Sorts the active connection for Unity callers into "WiFi", a cellular generation label, or
 * "NoNetwork", and reports whether the active network offers internet capability. getNetworkType
 * gets the ConnectivityManager from the current activity and hands it to getNetworkTypeModern,
 * which reads the active network's transports. Cellular links go on to
 * getMobileNetworkTypeFromCapabilities, which picks a label from the reported downstream
 * bandwidth. Missing objects and caught exceptions map to "NoNetwork" or false.
 * getNetworkTypeLegacy gives a coarser answer from NetworkInfo, with "Cellular" in place of a
 * generation.
 */
package com.ixvivik.plugins;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.unity3d.player.UnityPlayer;

public class NetworkTypePlugin {
    /**
     * 获取当前网络类型
     * @return 网络类型字符串：WiFi, 2G/3G/4G/5G, Cellular, 或 NoNetwork
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager connectivityManager = 
                (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if (connectivityManager == null) {
                return "NoNetwork";
            }
            
            return getNetworkTypeModern(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
            return "NoNetwork";
        }
    }
    
    private static String getNetworkTypeModern(ConnectivityManager connectivityManager) {
        try {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return "NoNetwork";
            }
            
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null) {
                return "NoNetwork";
            }
            
            // WiFi is tested first, so a network reporting both transports counts as WiFi; any
            // other transport, such as Ethernet, gives "NoNetwork".
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WiFi";
            } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                // 进一步区分蜂窝网络类型（2G, 3G, 4G, 5G）
                return getMobileNetworkTypeFromCapabilities(capabilities);
            } else {
                return "NoNetwork";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "NoNetwork";
        }
    }
    
    // 基于 NetworkInfo（已废弃）的网络类型判断
    @SuppressWarnings("deprecation")
    private static String getNetworkTypeLegacy(ConnectivityManager connectivityManager) {
        try {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            
            // A network that exists but is not connected also counts as "NoNetwork".
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                return "NoNetwork";
            }
            
            int networkType = activeNetworkInfo.getType();
            
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                return "WiFi";
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                return "Cellular";
            } else {
                return "NoNetwork";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "NoNetwork";
        }
    }
    
    /**
     * 根据蜂窝网络能力获取具体的网络类型（2G, 3G, 4G, 5G）
     * 仅适用于 Android API 23+
     */
    private static String getMobileNetworkTypeFromCapabilities(NetworkCapabilities capabilities) {
        // The label comes only from the system's downstream bandwidth estimate in Kbps: 25000 is
        // below 100000 but at least 10000, so "4G"; an estimate of 0 gives "2G".
        try {
            // 尝试获取下行带宽来推断网络类型
            int downstreamBandwidthKbps = capabilities.getLinkDownstreamBandwidthKbps();
            
            // 基于带宽判断（这是一个粗略的估计）
            if (downstreamBandwidthKbps >= 100000) { // >= 100 Mbps
                return "5G";
            } else if (downstreamBandwidthKbps >= 10000) { // >= 10 Mbps
                return "4G";
            } else if (downstreamBandwidthKbps >= 1000) { // >= 1 Mbps
                return "3G";
            } else {
                return "2G";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // "Cellular" is returned only when reading the capabilities throws, never for a low
            // bandwidth.
            return "Cellular";
        }
    }
    
    /**
     * 检查网络是否连接
     * @return true 如果网络已连接，否则false
     */
    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager connectivityManager = 
                (ConnectivityManager) UnityPlayer.currentActivity.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            
            if (connectivityManager == null) {
                return false;
            }
            
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            // NET_CAPABILITY_INTERNET says the network is meant to reach the internet; this check
            // does not confirm that it actually does.
            return capabilities != null && 
                   capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
