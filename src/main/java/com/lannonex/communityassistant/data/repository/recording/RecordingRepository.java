/*
 * Process-wide access to recording storage, built once around a local datasource. It keeps the
 * call-recording folder in memory, loading it from preferences at creation and writing a default
 * folder when none is stored. Every other method forwards to the datasource. Because creating the
 * datasource clears the application and system path keys, the first use of getInstance also resets
 * those.
 */
package com.lannonex.communityassistant.data.repository.recording;

import com.lannonex.communityassistant.data.model.recording.RecordingFile;
import com.lannonex.communityassistant.data.model.recording.RecordingFileWithServiceInfo;
import com.lannonex.communityassistant.data.model.recording.UploadedRecording;
import com.lannonex.communityassistant.util.VoiceFileUtils;

import java.util.List;

public class RecordingRepository {

    private static volatile RecordingRepository instance;

    private final RecordingLocalDatasource localDatasource;

    /**
     * In-memory copy of the call path; changes go through saveCallRecordingPath so it and the
     * stored value stay equal.
     */
    private String recordingPathCall;

    /**
     * Synchronized, so concurrent first calls build only one repository and one datasource.
     */
    public static synchronized RecordingRepository getInstance() {
        if (instance == null) {
            instance = new RecordingRepository(new RecordingLocalDatasource());
        }
        return instance;
    }

    // private constructor : singleton access
    private RecordingRepository(RecordingLocalDatasource localDatasource) {
        // Assigned first because saveCallRecordingPath, called below when no path is stored,
        // writes through it.
        this.localDatasource = localDatasource;
        this.recordingPathCall = localDatasource.getCallRecordingPath();

        // A null or empty stored path counts as unset and is replaced by the default, which also
        // fills recordingPathCall.
        if (recordingPathCall == null || recordingPathCall.isEmpty()) {
            saveCallRecordingPath(VoiceFileUtils.getDefaultCallRecordingPath());
        }
    }
    
    /**
     * Updates the stored preference and the cached field together; nothing checks the path, so an
     * empty or null string is stored as given.
     */
    public void saveCallRecordingPath(String path) {
        localDatasource.saveCallRecordingPath(path);
        this.recordingPathCall = path;
    }
    
    /**
     * Returns the cached value without rereading preferences, so a path saved through some other
     * datasource instance is not seen here.
     */
    public String getCallRecordingPath() {
        return recordingPathCall;
    }
    
    /**
     * Returns the new row id from Room.
     */
    public long insertRecordFile(RecordingFile recordingFile) {
        return localDatasource.insertRecordFile(recordingFile);
    }

    public boolean isNotificationPermissionChecked() {
        return localDatasource.isNotificationPermissionChecked();
    }

    public void setIsNotificationPermissionChecked(boolean isChecked) {
        localDatasource.setIsNotificationPermissionChecked(isChecked);
    }

    public boolean isPinAppWidgetRequested() {
        return localDatasource.isPinAppWidgetRequested();
    }

    public void setIsPinAppWidgetRequested(boolean isRequested) {
        localDatasource.setIsPinAppWidgetRequested(isRequested);
    }

    /**
     * The remaining methods pass calls straight to the datasource; they run Room queries, so call
     * them off the main thread.
     */
    public void insertRecordFiles(List<RecordingFile> files) {
        localDatasource.insertRecordFiles(files);
    }

    public void updateRecordFile(RecordingFile file) {
        localDatasource.updateRecordFile(file);
    }

    public void updateRecordFiles(List<RecordingFile> files) {
        localDatasource.updateRecordFiles(files);
    }

    public void deleteRecordFile(RecordingFile file) {
        localDatasource.deleteRecordFile(file);
    }

    public void deleteRecordFiles(List<RecordingFile> files) {
        localDatasource.deleteRecordFiles(files);
    }

    public void deleteRecordingFileByPath(String filepath) {
        localDatasource.deleteRecordingFileByPath(filepath);
    }

    public List<RecordingFile> queryAllFiles() {
        return localDatasource.queryAllFiles();
    }

    public List<RecordingFile> queryFilesDESCAfter(Integer id, int size) {
        return localDatasource.queryFilesDESCAfter(id, size);
    }

    public List<RecordingFileWithServiceInfo> queryFilesBetweenDateDESCByUser(Integer id, int size, long start, long end, String userId) {
        return localDatasource.queryFilesBetweenDateDESCByUser(id, size, start, end, userId);
    }

    public void updateServiceId(UploadedRecording uploadedRecording) {
        localDatasource.updateServiceId(uploadedRecording);
    }

    public void updateServiceIds(List<UploadedRecording> uploadedRecordings) {
        localDatasource.updateServiceIds(uploadedRecordings);
    }

    public void deleteUploadedRecording(String userId, String serviceId) {
        localDatasource.deleteUploadedRecording(userId, serviceId);
    }

    public int queryFilesCount() {
        return localDatasource.queryFilesCount();
    }

    public long queryFilesMaxTimestamp(int recordingType) {
        return localDatasource.queryFilesMaxTimestamp(recordingType);
    }

    public void deleteAllRecordingFile() {
        localDatasource.deleteAllRecordingFile();
    }

    public void deleteAllUploadedRecording() {
        localDatasource.deleteAllUploadedRecording();
    }

}
