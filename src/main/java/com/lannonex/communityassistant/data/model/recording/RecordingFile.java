/*
 * Room entity for one recording found on disk. Rows are inserted with path, type and timestamp.
 * Phone, contact, duration and filename are filled in later, when initialized turns true. Setters
 * exist only for those late fields and the type, while id, path and timestamp are fixed at
 * construction.
 */
package com.lannonex.communityassistant.data.model.recording;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 录音文件。文件名、号码、联系人和时长在首次查询时才初始化（initialized）。
 */
@Entity(tableName = RecordingFile.TABLE_NAME_RECORDING_FILE)
public class RecordingFile {
    public static final String TABLE_NAME_RECORDING_FILE = "recording_file";
    public static final String COLUMN_NAME_INTERNAL_ID = "internal_id";
    // 分页使用的编号即自增的内部编号
    public static final String COLUMN_NAME_ID = COLUMN_NAME_INTERNAL_ID;
    public static final String COLUMN_NAME_FILE_PATH = "file_path";
    public static final String COLUMN_NAME_TIMESTAMP_UTC = "timestamp_utc";
    public static final String COLUMN_NAME_TYPE = "type";

    public enum RecordingType {
        PhoneCall
    }

    /**
     * Boxed Integer so a new row can carry null, letting Room assign the next auto-increment value
     * on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_NAME_INTERNAL_ID)
    private Integer internalId;

    @ColumnInfo(name = COLUMN_NAME_FILE_PATH)
    private String filepath;

    /**
     * Stored as a plain int column. RecordingType currently defines only PhoneCall.
     */
    @ColumnInfo(name = COLUMN_NAME_TYPE)
    private int recordingType;

    private String phone;

    private String contact;

    @ColumnInfo(name = COLUMN_NAME_TIMESTAMP_UTC)
    private long timestampUtc;

    private long duration;

    /**
     * False for a freshly scanned file. Callers check it to decide whether the late fields still
     * need computing.
     */
    private boolean initialized;

    /**
     * Not a constructor parameter. Room fills it through setFilename after constructing the row,
     * and it is persisted as a column named filename.
     */
    private String filename;

    /**
     * Room uses this constructor when reading rows. A new row to insert passes null as internalId.
     */
    public RecordingFile(Integer internalId, String filepath, int recordingType, String phone, String contact, long timestampUtc, long duration, boolean initialized) {
        this.internalId = internalId;
        this.filepath = filepath;
        this.recordingType = recordingType;
        this.phone = phone;
        this.contact = contact;
        this.timestampUtc = timestampUtc;
        this.duration = duration;
        this.initialized = initialized;
    }

    public Integer getInternalId() {
        return internalId;
    }

    public String getFilepath() {
        return filepath;
    }

    public int getRecordingType() {
        return recordingType;
    }

    public void setRecordingType(int recordingType) {
        this.recordingType = recordingType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public long getTimestampUtc() {
        return timestampUtc;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
