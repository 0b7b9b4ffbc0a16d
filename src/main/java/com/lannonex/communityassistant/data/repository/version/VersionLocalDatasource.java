/*
 * Keeps two values in a private SharedPreferences file: when versions were last checked and which
 * user agreement version was last accepted. Reads fall back to 0 and null when nothing has been
 * stored yet.
 */
package com.lannonex.communityassistant.data.repository.version;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannonex.communityassistant.CommunityAssistantApplication;
import com.lannonex.communityassistant.data.model.version.VersionCode;

/**
 * 版本管理本地数据源
 */
public class VersionLocalDatasource {
    private static final String VersionSharedPreference = "RecordingSharedPreference";
    private static final String VersionCheckDate = "VersionCheckDate";
    private static final String VersionLastAgreedUserAgreement = "VersionLastAgreedUserAgreement";

    /**
     * The file is opened when the object is built, so the application instance must already exist
     * by then.
     */
    private final SharedPreferences sharedPreferences =
            CommunityAssistantApplication.getInstance().
                    getSharedPreferences(VersionSharedPreference, Context.MODE_PRIVATE);

    /**
     * 获取上一次检查版本更新的时间
     *
     * @return 上次更新的时间，Unix time, 返回 0 代表从未更新过
     */
    public long getVersionCheckDate() {
        return sharedPreferences.getLong(VersionCheckDate, 0);
    }

    /**
     * 更新检查版本的时间
     */
    public void updateVersionCheckDate() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores milliseconds since the epoch; apply() updates memory at once and writes to disk
        // in the background.
        editor.putLong(VersionCheckDate, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * 获取上次同意使用协议的版本号
     * @return 版本号，null 如果从未同意过使用协议
     */
    public VersionCode getLastAgreedUserAgreementVersion() {
        String temp = sharedPreferences.getString(VersionLastAgreedUserAgreement, null);
        if (temp == null) {
            return null;
        }

        // Parses the text that VersionCode.toString() wrote in the setter, so the two forms must
        // match.
        return new VersionCode(temp);
    }

    /**
     * 更新上次同意使用协议的版本号
     * @param version 用户同意的使用协议版本号
     */
    public void setLastAgreedUserAgreementVersion(VersionCode version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // version must be non-null, because toString() is called on it.
        editor.putString(VersionLastAgreedUserAgreement, version.toString());
        editor.apply();
    }
}
