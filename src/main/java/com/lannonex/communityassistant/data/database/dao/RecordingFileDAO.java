/*
 * Room data access for recording rows and their per-user upload links. Recordings are written one
 * at a time or as lists, removed by entity, internal id, file path or all at once, and read back
 * in pages. Each page is bounded by id, an optional inclusive timestamp range and a row limit.
 * Upload links are stored through replacing inserts and joined to recordings, so a page can be
 * limited to one user's uploaded files. Clearing one table leaves the other untouched, so a full
 * reset calls both delete-all methods.
 */
package com.lannonex.communityassistant.data.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.lannonex.communityassistant.data.model.recording.RecordingFile;
import com.lannonex.communityassistant.data.model.recording.RecordingFileWithServiceInfo;
import com.lannonex.communityassistant.data.model.recording.UploadedRecording;

import java.util.List;

@Dao
public interface RecordingFileDAO {
    /**
     * Returns the new row id. With Room's default abort strategy, a row whose key already exists
     * makes this insert throw, whereas the list variant below replaces it.
     */
    @Insert
    long insertFile(RecordingFile file);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFiles(List<RecordingFile> files);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateFile(RecordingFile file);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateFiles(List<RecordingFile> files);

    @Delete
    void deleteFile(RecordingFile file);

    /**
     * Matches the internal id column, not the id column used for paging below.
     */
    @Query("DELETE FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE + " WHERE " + RecordingFile.COLUMN_NAME_INTERNAL_ID + " = :recordingId")
    void deleteRecordingFile(int recordingId);

    @Query("DELETE FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE + " WHERE " + RecordingFile.COLUMN_NAME_FILE_PATH + " = :filepath")
    void deleteRecordingFileByPath(String filepath);

    @Delete
    void deleteFiles(List<RecordingFile> files);

    @Query("SELECT * FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE)
    List<RecordingFile> queryAllFiles();

    /**
     * Inner join, so only files with an upload row for this user come back. Rows with an id above
     * the cursor are taken largest first, and BETWEEN includes both ends: with ids 1 to 10 all in
     * range, id 3 and size 4 return 10, 9, 8, 7. A null id compares as unknown in SQL and yields
     * no rows.
     */
    @Query("SELECT * FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE
            + " JOIN " + UploadedRecording.TABLE_NAME_UPLOADED_RECORDING
            + " ON "
            + RecordingFile.COLUMN_NAME_INTERNAL_ID + " = " + UploadedRecording.COLUMN_NAME_RECORDING_ID
            + " AND " + UploadedRecording.COLUMN_NAME_USER_ID + " = :userId"
            + " WHERE " + RecordingFile.COLUMN_NAME_ID + " > :id"
            + " AND (" + RecordingFile.COLUMN_NAME_TIMESTAMP_UTC + " BETWEEN :start AND :end)"
            + " ORDER BY " + RecordingFile.COLUMN_NAME_ID
            + " DESC"
            + " LIMIT :size")
    List<RecordingFileWithServiceInfo> queryFilesBetweenDateDESCByUser(Integer id, int size, long start, long end, String userId);

    @Query("SELECT * FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE
            + " WHERE " + RecordingFile.COLUMN_NAME_ID + " > :id"
            + " AND (" + RecordingFile.COLUMN_NAME_TIMESTAMP_UTC + " BETWEEN :start AND :end)"
            + " ORDER BY " + RecordingFile.COLUMN_NAME_ID
            + " DESC"
            + " LIMIT :size")
    List<RecordingFile> queryFilesBetweenDateDESCAfter(Integer id, int size, long start, long end);

    @Query("SELECT * FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE
            + " WHERE " + RecordingFile.COLUMN_NAME_ID + " > :id"
            + " ORDER BY " + RecordingFile.COLUMN_NAME_ID
            + " DESC"
            + " LIMIT :size")
    List<RecordingFile> queryFilesDESCAfter(Integer id, int size);

    @Query("SELECT count(" + RecordingFile.COLUMN_NAME_INTERNAL_ID + ")"
            + " FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE)
    int queryFilesCount();

    @Query("SELECT max(" + RecordingFile.COLUMN_NAME_TIMESTAMP_UTC + ")"
            + " FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE
            + " WHERE " + RecordingFile.COLUMN_NAME_TYPE + " = :recordingType")
    long queryFilesMaxTimestamp(int recordingType);

    /**
     * Named update but inserts with REPLACE, so it adds the link when absent and overwrites it
     * when its key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateServiceId(UploadedRecording uploadedRecording);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void updateServiceIds(List<UploadedRecording> uploadedRecordings);

    @Query("DELETE FROM " + UploadedRecording.TABLE_NAME_UPLOADED_RECORDING + " WHERE " + UploadedRecording.COLUMN_NAME_USER_ID + " = :userId AND " + UploadedRecording.COLUMN_NAME_SERVICE_ID + " = :serviceId")
    void deleteUploadedRecording(String userId, String serviceId);

    @Query("DELETE FROM " + RecordingFile.TABLE_NAME_RECORDING_FILE)
    void deleteAllRecordingFile();

    @Query("DELETE FROM " + UploadedRecording.TABLE_NAME_UPLOADED_RECORDING)
    void deleteAllUploadedRecording();
}
