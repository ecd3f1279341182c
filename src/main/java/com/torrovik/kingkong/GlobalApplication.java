/*
 * Keeps the application context in a static field and supplies the height of the top notch for the
 * app's screens. On devices whose manufacturer matches HUAWEI_DEVICE, the height is read by
 * reflection through a vendor class on each getNotchHeight call. On other devices, onCreate
 * registers a one-shot lifecycle callback that caches the display cutout's safe top inset from the
 * first activity created.
 */
package com.torrovik.kingkong;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class GlobalApplication extends Application
{
    private static final String LOG_TAG = "GlobalApplication";
    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static Context context;
    /**
     * Stays 0 until the first activity is created on API 28 or later with a display cutout
     * present.
     */
    private static int notchHeight = 0;

    public static final String HUAWEI_DEVICE = "HUAWEI";

    public void onCreate()
    {
        super.onCreate();
        GlobalApplication.context = getApplicationContext();

        //check notch for huawei
        if (isHuawei())
        {
            // Skips the lifecycle callback, because getNotchHeight queries the vendor class
            // directly on these devices.
            return;
        }

        tryGetMargin();
    }

    public static Context getContext()
    {
        return GlobalApplication.context;
    }

    public static int getNotchHeight()
    {
        if (isHuawei())
        {
            // Queried again on each call rather than cached.
            return getHuaweiMargin();
        }
        return notchHeight;
    }
    public static boolean isHuawei()
    {
        // The match ignores case, so "huawei" and "Huawei" both count.
        if (HUAWEI_DEVICE.equalsIgnoreCase(Build.MANUFACTURER))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Any lookup or invoke failure leaves {0, 0}, so 0 is returned. The return in finally also
     * discards any exception thrown while reading.
     */
    private static int getHuaweiMargin()
    {
        int[] notchSize = new int[]{0, 0};
        try
        {
            ClassLoader cl = context.getClassLoader();
            Class<?> hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method getNotchSize = hwNotchSizeUtil.getMethod("getNotchSize");
            // The returned array replaces the {0, 0} default, and index 1 of it is what the
            // finally block returns.
            notchSize = (int[]) getNotchSize.invoke(hwNotchSizeUtil);
        }
        catch (ClassNotFoundException e)
        {
            Log.e(LOG_TAG, "getNotchSize ClassNotFoundException");
        }
        catch (NoSuchMethodException e)
        {
            Log.e(LOG_TAG, "getNotchSize NoSuchMethodException");
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "getNotchSize Exception");
        }
        finally
        {
            return notchSize[1];
        }
    }

    private void tryGetMargin()
    {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
                // DisplayCutout needs API 28; on older versions notchHeight stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();

                    if (windowInsets != null)
                    {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null)
                        {
                            // The safe top inset, in pixels, becomes the cached height.
                            notchHeight = displayCutout.getSafeInsetTop();
                        }
                    }
                }

                // The callback unregisters after the first activity whatever the outcome, so
                // missing insets at this point leave notchHeight at 0 for the life of the process.
                GlobalApplication.this.unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityStarted(Activity activity)
            {

            }

            @Override
            public void onActivityResumed(Activity activity)
            {

            }

            @Override
            public void onActivityPaused(Activity activity)
            {

            }

            @Override
            public void onActivityStopped(Activity activity)
            {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {

            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {

            }
        });
    }
}
