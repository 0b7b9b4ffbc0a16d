/*
 * Compares the build flavor name with a device manufacturer and brand, ignoring case; a match on
 * either is enough, and a null argument simply fails to match.
 */
package com.lannonex.communityassistant.util.flavor;

import com.lannonex.communityassistant.BuildConfig;

public class FlavorUtils {

    /**
     * 设备的厂商或品牌是否为当前渠道（BuildConfig.FLAVOR）
     */
    public static boolean IsMatchFlavor(String manufacturer, String brand) {
        return BuildConfig.FLAVOR.equalsIgnoreCase(manufacturer) || BuildConfig.FLAVOR.equalsIgnoreCase(brand);
    }
}
