/*
 * Version record from the latest-version query. Fields missing in the reply stay null, and
 * forceUpdate stays false. The boolean getter uses a get prefix, not is.
 */
package com.lannonex.communityassistant.data.model.version;

/**
 * 服务器端的版本信息
 */
public class VersionInfo {
    private String versionNumber;
    private String hintRemark;
    private String versionLink;
    private boolean forceUpdate;

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getHintRemark() {
        return hintRemark;
    }

    public String getVersionLink() {
        return versionLink;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }
}
