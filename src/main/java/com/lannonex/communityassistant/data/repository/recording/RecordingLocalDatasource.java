/*
 * Local storage for recordings, combining a Room database with a private preferences file.
 * Database work passes straight to the recording DAO. The preferences hold the call-recording
 * folder, whether notification permission was checked, and when a widget pin was last requested.
 * Building an instance opens the database and erases the application and system recording path
 * keys, so only the call path survives it.
 */
package com.lannonex.communityassistant.data.repository.recording;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.room.Room;

import com.lannonex.communityassistant.CommunityAssistantApplication;
import com.lannonex.communityassistant.data.database.LocalDatabase;
import com.lannonex.communityassistant.data.model.recording.RecordingFile;
import com.lannonex.communityassistant.data.model.recording.RecordingFileWithServiceInfo;
import com.lannonex.communityassistant.data.model.recording.UploadedRecording;

import java.util.List;

public class RecordingLocalDatasource {
    /**
     * Built without main-thread queries allowed, so Room throws if any DAO method here runs on the
     * main thread; callers must use a background thread.
     */
    private final LocalDatabase localDatabase;
    private final SharedPreferences sharedPreferences;

    private static final String RecordingSharedPreference = "RecordingSharedPreference";
    private static final String IsNotificationPermissionChecked = "IsNotificationPermissionChecked";
    private static final String LastPinAppWidgetRequested = "LastPinAppWidgetRequested";
    private static final String CallRecordingPath = "CallRecordingPath";
    private static final String ApplicationRecordingPath = "ApplicationRecordingPath";
    private static final String SystemRecorderRecordingPath = "SystemRecorderRecordingPath";

    public RecordingLocalDatasource() {
        // Each instance builds its own database object over the same file name.
        this.localDatabase = Room.databaseBuilder(CommunityAssistantApplication.getInstance().getApplicationContext(), LocalDatabase.class, "community-assistant-database.db").build();
        this.sharedPreferences = CommunityAssistantApplication.getInstance().getSharedPreferences(RecordingSharedPreference, Context.MODE_PRIVATE);

        // clean application/system recording path
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // These removals run on every construction, and apply() writes them in the background, so
        // those two keys never outlast the creation of a datasource.
        editor.remove(ApplicationRecordingPath);
        editor.remove(SystemRecorderRecordingPath);
        editor.apply();
    }

    public void saveCallRecordingPath(String path) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(CallRecordingPath, path);
        editor.apply();
    }

    public String getCallRecordingPath() {
        // Returns null when no path has been saved.
        return sharedPreferences.getString(CallRecordingPath, null);
    }

    public boolean isNotificationPermissionChecked() {
        // False until setIsNotificationPermissionChecked stores a value.
        return sharedPreferences.getBoolean(IsNotificationPermissionChecked, false);
    }

    public void setIsNotificationPermissionChecked(boolean isChecked) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IsNotificationPermissionChecked, isChecked);
        editor.apply();
    }

    public boolean isPinAppWidgetRequested() {
        // True only when the stored epoch-millisecond time is after a fixed cutoff; a missing key
        // reads as 0 and gives false.
        return sharedPreferences.getLong(LastPinAppWidgetRequested, 0) > 1685289600000L;
    }

    public void setIsPinAppWidgetRequested(boolean isRequested) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // true records the current time and false removes the key, so a later read falls back to 0
        // and reports false.
        if (isRequested) {
            editor.putLong(LastPinAppWidgetRequested, System.currentTimeMillis());
        } else {
            editor.remove(LastPinAppWidgetRequested);
        }
        editor.apply();
    }

    /**
     * This and the methods below forward to the recording DAO unchanged, so the DAO's conflict
     * rules and paging apply exactly as defined there.
     */
    public long insertRecordFile(RecordingFile file) {
        return localDatabase.recordingFileDAO().insertFile(file);
    }

    /**
     * Replaces rows whose key already exists instead of failing.
     */
    public void insertRecordFiles(List<RecordingFile> file) {
        localDatabase.recordingFileDAO().insertFiles(file);
    }

    public void updateRecordFile(RecordingFile file) {
        localDatabase.recordingFileDAO().updateFile(file);
    }

    public void updateRecordFiles(List<RecordingFile> files) {
        localDatabase.recordingFileDAO().updateFiles(files);
    }

    public void deleteRecordFile(RecordingFile file) {
        localDatabase.recordingFileDAO().deleteFile(file);
    }

    public void deleteRecordingFileByPath(String filepath) {
        localDatabase.recordingFileDAO().deleteRecordingFileByPath(filepath);
    }

    public void deleteRecordFiles(List<RecordingFile> files) {
        localDatabase.recordingFileDAO().deleteFiles(files);
    }

    public List<RecordingFile> queryAllFiles() {
        return localDatabase.recordingFileDAO().queryAllFiles();
    }

    public List<RecordingFile> queryFilesDESCAfter(Integer id, int size) {
        return localDatabase.recordingFileDAO().queryFilesDESCAfter(id, size);
    }

    public List<RecordingFileWithServiceInfo> queryFilesBetweenDateDESCByUser(Integer id, int size, long start, long end, String userId) {
        return localDatabase.recordingFileDAO().queryFilesBetweenDateDESCByUser(id, size, start, end, userId);
    }

    /**
     * Stores or overwrites an upload link; despite the name it inserts.
     */
    public void updateServiceId(UploadedRecording uploadedRecording) {
        localDatabase.recordingFileDAO().updateServiceId(uploadedRecording);
    }

    public void updateServiceIds(List<UploadedRecording> uploadedRecordings) {
        localDatabase.recordingFileDAO().updateServiceIds(uploadedRecordings);
    }

    public void deleteUploadedRecording(String userId, String serviceId) {
        localDatabase.recordingFileDAO().deleteUploadedRecording(userId, serviceId);
    }

    /**
     * Counts recordings by non-null internal id.
     */
    public int queryFilesCount() {
        return localDatabase.recordingFileDAO().queryFilesCount();
    }

    public long queryFilesMaxTimestamp(int recordingType) {
        return localDatabase.recordingFileDAO().queryFilesMaxTimestamp(recordingType);
    }

    /**
     * Clears recordings only; upload links need deleteAllUploadedRecording.
     */
    public void deleteAllRecordingFile() {
        localDatabase.recordingFileDAO().deleteAllRecordingFile();
    }

    public void deleteAllUploadedRecording() {
        localDatabase.recordingFileDAO().deleteAllUploadedRecording();
    }

}
