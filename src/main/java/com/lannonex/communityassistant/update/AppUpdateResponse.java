/*
 * Holds a single version name string, exposed through a getter.
 */
package com.lannonex.communityassistant.update;

/**
 * 应用商店中的最新版本
 */
public class AppUpdateResponse {
    private String versionName;

    public String getVersionName() {
        return versionName;
    }
}
