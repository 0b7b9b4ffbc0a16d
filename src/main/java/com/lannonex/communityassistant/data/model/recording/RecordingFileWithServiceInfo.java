/*
 * One joined row that Room builds from two embedded entities. Its setters and getters delegate to
 * the embedded RecordingFile, so code filling in late fields can work on the row directly. Changes
 * made this way are visible through getRecordingFile, but nothing here writes them to the
 * database.
 */
package com.lannonex.communityassistant.data.model.recording;

import androidx.room.Embedded;

/**
 * 录音文件与其上传信息（recording_file JOIN uploaded_recording 的一行）
 */
public class RecordingFileWithServiceInfo {
    /**
     * Embedded without a prefix. Its column names must not clash with UploadedRecording's, and
     * none do.
     */
    @Embedded
    private RecordingFile recordingFile;

    /**
     * Room sets this to null, not an empty object, when all of its columns in the row are null.
     * Callers must check it before use.
     */
    @Embedded
    private UploadedRecording uploadedRecording;

    public RecordingFileWithServiceInfo(RecordingFile recordingFile, UploadedRecording uploadedRecording) {
        this.recordingFile = recordingFile;
        this.uploadedRecording = uploadedRecording;
    }

    public RecordingFile getRecordingFile() {
        return recordingFile;
    }

    /**
     * These delegates read recordingFile without a check, so they need the RecordingFile columns
     * present in every row.
     */
    public String getFilepath() {
        return recordingFile.getFilepath();
    }

    public boolean isInitialized() {
        return recordingFile.isInitialized();
    }

    public void setInitialized(boolean initialized) {
        recordingFile.setInitialized(initialized);
    }

    public int getRecordingType() {
        return recordingFile.getRecordingType();
    }

    public void setRecordingType(int recordingType) {
        recordingFile.setRecordingType(recordingType);
    }

    public void setFilename(String filename) {
        recordingFile.setFilename(filename);
    }

    public void setPhone(String phone) {
        recordingFile.setPhone(phone);
    }

    public void setContact(String contact) {
        recordingFile.setContact(contact);
    }

    public void setDuration(long duration) {
        recordingFile.setDuration(duration);
    }
}
