/*
 * Immutable description of an available update: its version string, release notes, download
 * location and whether the update is forced.
 */
package com.lannonex.communityassistant.data.model.version;

public class VersionUpdate {

    /**
     * Kept as the raw string; nothing here parses or compares it.
     */
    private final String versionCode;
    private final String releaseNote;
    private final String downloadUrl;
    private final boolean isForceUpdate;

    public VersionUpdate(String versionCode, String releaseNote, String downloadUrl, boolean isForceUpdate) {
        this.versionCode = versionCode;
        this.releaseNote = releaseNote;
        this.downloadUrl = downloadUrl;
        this.isForceUpdate = isForceUpdate;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isForceUpdate() {
        return isForceUpdate;
    }
}
