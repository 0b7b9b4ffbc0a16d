/*
 * Room entity linking a local recording and a user to the id the server assigned after upload. The
 * composite key (recording_id, user_id) allows one row per recording per user, so the same
 * recording uploaded by two users gives two rows.
 */
package com.lannonex.communityassistant.data.model.recording;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * 某用户已上传的录音及其在服务端的编号
 */
@Entity(tableName = UploadedRecording.TABLE_NAME_UPLOADED_RECORDING,
        primaryKeys = {UploadedRecording.COLUMN_NAME_RECORDING_ID, UploadedRecording.COLUMN_NAME_USER_ID})
public class UploadedRecording {
    public static final String TABLE_NAME_UPLOADED_RECORDING = "uploaded_recording";
    public static final String COLUMN_NAME_RECORDING_ID = "recording_id";
    public static final String COLUMN_NAME_USER_ID = "user_id";
    public static final String COLUMN_NAME_SERVICE_ID = "service_id";

    // Part of the primary key, together with userId.
    @ColumnInfo(name = COLUMN_NAME_RECORDING_ID)
    private int recordingId;

    // Room requires non-null fields in a primary key, so userId carries @NonNull while serviceId
    // may be null.
    @NonNull
    @ColumnInfo(name = COLUMN_NAME_USER_ID)
    private String userId;

    @ColumnInfo(name = COLUMN_NAME_SERVICE_ID)
    private String serviceId;

    // Used both by Room when reading rows and by callers recording a finished upload.
    public UploadedRecording(int recordingId, @NonNull String userId, String serviceId) {
        this.recordingId = recordingId;
        this.userId = userId;
        this.serviceId = serviceId;
    }

    public int getRecordingId() {
        return recordingId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
