/*
 * Reports one download update as a percentage, a finished file path or an error, depending on
 * which constructor is used; the unused fields stay null.
 */
package com.lannonex.communityassistant.data.model.version;

public class VersionDownloadProgress {
    private int progress;
    private Error error;
    private String savePath;

    public VersionDownloadProgress(int progress) {
        this.progress = progress;
        this.error = null;
        this.savePath = null;
    }

    /**
     * A save path means the download finished, so progress is fixed at 100.
     */
    public VersionDownloadProgress(String savePath) {
        this.progress = 100;
        this.savePath = savePath;
        this.error = null;
    }

    public VersionDownloadProgress(Error error) {
        this.progress = 0;
        this.error = error;
        this.savePath = null;
    }

    public int getProgress() {
        return progress;
    }

    public Error getError() {
        return error;
    }

    public String getSavePath() {
        return savePath;
    }
}
