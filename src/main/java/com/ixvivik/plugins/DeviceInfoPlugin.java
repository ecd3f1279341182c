/*
 * Static helpers, reached through UnityPlayer.currentActivity, that read device identifiers,
 * hardware, memory, storage and app package details and hand them back as strings, numbers or JSON
 * text. Each method catches its own failures and returns a fallback such as "", "Unknown", 0 or
 * "{}", so callers get a value rather than an exception. The advertising ID is looked up on a
 * background executor and kept in a shared static cache, which getGAID, prefetchGAID and
 * getGAIDSync all read and fill. Calling prefetchGAID early makes it more likely that a later
 * getGAID or getDeviceDetailedInfo finds a value. getDeviceDetailedInfo combines several of the
 * other getters into one JSON object.
 */
package com.ixvivik.plugins;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DeviceInfoPlugin {
    private static final String TAG = "DeviceInfoPlugin";
    
    // 缓存GAID，避免重复获取
    private static volatile String cachedGAID = null;
    /**
     * Only getGAID sets this, and nothing shown resets it, so after the first call getGAID never
     * starts another lookup and just returns the cache or "".
     */
    private static boolean gaidRequested = false;
    
    /**
     * 获取安卓ID
     * @return 安卓ID字符串
     */
    public static String getAndroidId() {
        try {
            // If currentActivity is null, the resulting NullPointerException is caught below and
            // "" is returned.
            ContentResolver contentResolver = UnityPlayer.currentActivity.getApplicationContext().getContentResolver();
            return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * 获取GAID (Google Advertising ID)
     * @return GAID字符串，如果获取失败返回空字符串
     * 注意：此方法不会在主线程执行网络请求，避免ANR
     */
    public static String getGAID() {
        // 如果已经有缓存的GAID，直接返回
        if (cachedGAID != null) {
            return cachedGAID;
        }
        
        // 如果已经请求过，避免重复请求
        if (gaidRequested) {
            // A second call while the first lookup is still running, or after it failed, lands
            // here; only prefetchGAID or getGAIDSync can still fill the cache afterwards.
            return "";
        }
        
        // Set before the executor is created, so even if starting the task throws (caught below),
        // this method will not try again.
        gaidRequested = true;
        
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            
            // 使用ExecutorService在后台线程执行网络请求
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This call blocks while it queries Google Play Services, which is why it
                        // runs on the executor thread instead of the caller's.
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        if (adInfo != null && adInfo.getId() != null) {
                            // Written from the worker thread; because the field is volatile, the
                            // next caller on any thread sees the new value.
                            cachedGAID = adInfo.getId();
                            Log.d(TAG, "GAID获取成功: " + cachedGAID);
                        } else {
                            Log.w(TAG, "GAID获取失败: adInfo为空");
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "GAID获取IO异常: " + e.getMessage());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Log.e(TAG, "Google Play Services不可用: " + e.getMessage());
                    } catch (GooglePlayServicesRepairableException e) {
                        Log.e(TAG, "Google Play Services需要修复: " + e.getMessage());
                    } catch (Exception e) {
                        Log.e(TAG, "GAID获取异常: " + e.getMessage());
                    }
                }
            });
            
            // shutdown does not wait; it lets the one queued task finish and then ends the thread,
            // so the return below usually still sees an empty cache on the first call.
            executor.shutdown();
            
            // 返回当前缓存的值（可能还没获取到）
            return cachedGAID != null ? cachedGAID : "";
            
        } catch (Exception e) {
            Log.e(TAG, "GAID获取失败: " + e.getMessage());
            return "";
        }
    }
    
    /**
     * 预先获取GAID（异步执行，不阻塞调用线程）
     */
    public static void prefetchGAID() {
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            
            // There is no gaidRequested guard here, so each call starts a new thread and lookup,
            // and a success overwrites the cache.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        if (adInfo != null && adInfo.getId() != null) {
                            cachedGAID = adInfo.getId();
                            Log.d(TAG, "GAID预取成功: " + cachedGAID);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "GAID预取异常: " + e.getMessage());
                    }
                }
            });
            executor.shutdown();
        } catch (Exception e) {
            Log.e(TAG, "GAID预取启动失败: " + e.getMessage());
        }
    }
    
    /**
     * 同步获取GAID（仅在确保不在主线程时调用）
     * @return GAID字符串
     */
    public static String getGAIDSync() {
        // 如果已经有缓存的GAID，直接返回
        if (cachedGAID != null) {
            return cachedGAID;
        }
        
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            // Blocks the calling thread for the whole query; a failure or a null ID falls through
            // to "" and leaves the cache null, so the next call tries again.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null && adInfo.getId() != null) {
                cachedGAID = adInfo.getId();
                return cachedGAID;
            }
        } catch (Exception e) {
            Log.e(TAG, "同步获取GAID失败: " + e.getMessage());
        }
        
        return "";
    }
    
    /**
     * 获取设备品牌（Samsung, Huawei等）
     * @return 设备品牌字符串
     */
    public static String getDeviceBrand() {
        try {
            String brand = android.os.Build.BRAND;
            String manufacturer = android.os.Build.MANUFACTURER;
            // The null checks keep the contains tests below from throwing. Each test matches a
            // lowercase substring of either brand or manufacturer and returns a fixed spelling,
            // and the first matching test in order wins.
            String brandLower = brand != null ? brand.toLowerCase() : "";
            String manufacturerLower = manufacturer != null ? manufacturer.toLowerCase() : "";
            
            // 检查常见的安卓品牌
            if (brandLower.contains("samsung") || manufacturerLower.contains("samsung")) {
                return "Samsung";
            } else if (brandLower.contains("huawei") || manufacturerLower.contains("huawei")) {
                return "Huawei";
            } else if (brandLower.contains("xiaomi") || manufacturerLower.contains("xiaomi")) {
                return "Xiaomi";
            } else if (brandLower.contains("oppo") || manufacturerLower.contains("oppo")) {
                return "OPPO";
            } else if (brandLower.contains("vivo") || manufacturerLower.contains("vivo")) {
                return "vivo";
            } else if (brandLower.contains("oneplus") || manufacturerLower.contains("oneplus")) {
                return "OnePlus";
            }
            
            // 返回实际品牌，如果品牌为空则返回制造商
            if (brand != null) {
                // An unmatched brand is returned in its original case; the manufacturer is used
                // only when BRAND is null, not when it is empty.
                return brand;
            }
            if (manufacturer != null) {
                return manufacturer;
            }
            
            return "Unknown";
        } catch (Exception e) {
            e.printStackTrace();
            return "Unknown";
        }
    }
    
    /**
     * 获取可用内存（字节）
     * @return 可用内存大小（字节）
     */
    public static long getAvailableMemory() {
        try {
            ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // availMem is the free memory the system reports at this moment, in bytes.
                return memoryInfo.availMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 0 means the lookup failed, and getDeviceDetailedInfo relies on that to leave the key
        // out.
        return 0;
    }
    
    /**
     * 获取总内存（字节）
     * @return 总内存大小（字节）
     */
    public static long getTotalMemory() {
        try {
            ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                // totalMem is the total memory the system reports, in bytes; failure also yields 0
                // below.
                return memoryInfo.totalMem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * 获取设备型号
     * @return 设备型号字符串
     */
    public static String getDeviceModel() {
        try {
            // Returns Build.MODEL as-is; "Unknown" appears only if reading it throws.
            return android.os.Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            return "Unknown";
        }
    }
    
    /**
     * 获取系统版本
     * @return 系统版本字符串
     */
    public static String getSystemVersion() {
        try {
            // For release R and API level N this gives "Android R (API N)".
            return "Android " + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")";
        } catch (Exception e) {
            e.printStackTrace();
            return "Unknown";
        }
    }
    
    /**
     * 获取应用版本
     * @return 应用版本字符串
     */
    public static String getAppVersion() {
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Joins the version name with the numeric version code in parentheses; a null
            // versionName is concatenated as the text "null".
            return packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (Exception e) {
            e.printStackTrace();
            return "Unknown";
        }
    }
    
    /**
     * 获取应用包名
     * @return 应用包名字符串
     */
    public static String getBundleIdentifier() {
        try {
            // Unlike most sibling getters, failure gives "" rather than "Unknown".
            return UnityPlayer.currentActivity.getApplicationContext().getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * 获取完整的设备信息JSON
     * @return 设备信息JSON字符串
     */
    public static String getDeviceDetailedInfo() {
        try {
            Context context = UnityPlayer.currentActivity.getApplicationContext();
            JSONObject deviceInfo = new JSONObject();
            
            // 设备基本信息
            deviceInfo.put("name", android.os.Build.MODEL);
            // Both "name" and "model" carry Build.MODEL.
            deviceInfo.put("model", android.os.Build.MODEL);
            deviceInfo.put("systemName", "Android");
            deviceInfo.put("systemVersion", android.os.Build.VERSION.RELEASE);
            
            // Android ID（安卓ID）
            String androidId = getAndroidId();
            if (!androidId.isEmpty()) {
                deviceInfo.put("androidId", androidId);
            }
            
            // GAID（Google Advertising ID，Google广告ID）
            String gaid = getGAID();
            // getGAID does not wait for the lookup, so this key is usually absent unless
            // prefetchGAID or getGAIDSync filled the cache earlier; this call also uses up
            // getGAID's single request.
            if (!gaid.isEmpty()) {
                deviceInfo.put("gaid", gaid);
            }
            
            // 内存信息
            long totalMemory = getTotalMemory();
            // The memory keys are added only when positive, so the 0 failure value leaves them out
            // instead of reporting zero memory.
            if (totalMemory > 0) {
                deviceInfo.put("totalMemory", totalMemory);
            }
            
            long availableMemory = getAvailableMemory();
            if (availableMemory > 0) {
                deviceInfo.put("availableMemory", availableMemory);
            }
            
            // 应用信息
            try {
                // The inner try keeps the fields already gathered if the package lookup fails;
                // only those three keys are lost.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                deviceInfo.put("appVersion", packageInfo.versionName);
                // Here the version name and the numeric code go into separate keys, unlike the
                // combined string from getAppVersion.
                deviceInfo.put("buildNumber", packageInfo.versionCode);
                deviceInfo.put("bundleIdentifier", context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return deviceInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when something outside the inner try throws, discarding any fields
            // already added.
            return "{}";
        }
    }
    
    /**
     * 获取详细的设备硬件信息JSON
     * @return 设备硬件信息JSON字符串
     */
    public static String getDeviceHardwareInfo() {
        try {
            JSONObject hardwareInfo = new JSONObject();
            
            // 安卓特有的硬件信息
            hardwareInfo.put("cpuArchitecture", android.os.Build.CPU_ABI);
            // Counts the processors available to the runtime right now.
            hardwareInfo.put("cpuCount", Runtime.getRuntime().availableProcessors());
            hardwareInfo.put("deviceModel", android.os.Build.MODEL);
            hardwareInfo.put("manufacturer", android.os.Build.MANUFACTURER);
            hardwareInfo.put("brand", android.os.Build.BRAND);
            hardwareInfo.put("product", android.os.Build.PRODUCT);
            hardwareInfo.put("device", android.os.Build.DEVICE);
            hardwareInfo.put("hardware", android.os.Build.HARDWARE);
            
            // 存储信息
            try {
                // StatFs on the data directory measures the partition that holds app data; both
                // figures are in bytes, and the inner try keeps the CPU fields if this fails.
                android.os.StatFs stat = new android.os.StatFs(android.os.Environment.getDataDirectory().getPath());
                long totalStorage = stat.getTotalBytes();
                long availableStorage = stat.getAvailableBytes();
                hardwareInfo.put("totalStorage", totalStorage);
                hardwareInfo.put("availableStorage", availableStorage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return hardwareInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }
}
