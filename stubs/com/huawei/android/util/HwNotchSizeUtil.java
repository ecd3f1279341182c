// Stand-in for Huawei's device class HwNotchSizeUtil: the notch's {width, height}, read from the system
// property ro.config.hw_notch_size ("width,height"); {0, 0} when it is unset.
package com.huawei.android.util;

import android.os.SystemProperties;

/**
 * Only Huawei firmware has the real class; here any device does.
 */
public class HwNotchSizeUtil {
    public static int[] getNotchSize() {
        String size = SystemProperties.get("ro.config.hw_notch_size", "");
        if (size.isEmpty()) {
            return new int[]{0, 0};
        }
        String[] parts = size.split(",");
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
    }
}
