/*
 * Classifies the device by comparing fixed name lists with Build.MANUFACTURER and Build.BRAND,
 * ignoring case.
 */
package com.lannonex.communityassistant.util;

import android.os.Build;

/**
 * 按设备厂商或品牌判断系统（ROM）
 */
public class RomUtils {

    /**
     * Returns true as soon as any name equals either the manufacturer or the brand, so one of the
     * two fitting is enough; with no names it returns false.
     */
    private static boolean is(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmui() {
        return is("huawei", "honor");
    }

    public static boolean isMiui() {
        return is("xiaomi", "redmi");
    }

    public static boolean isFlyme() {
        return is("meizu");
    }

    public static boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isSmartisan() {
        return is("smartisan");
    }
}
