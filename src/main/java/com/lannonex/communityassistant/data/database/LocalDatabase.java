/*
 * Room database over the recording_file and uploaded_recording tables, with one DAO for both. Room
 * validates the schema at version 1, so changing either entity's columns requires raising the
 * version.
 */
package com.lannonex.communityassistant.data.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.lannonex.communityassistant.data.database.dao.RecordingFileDAO;
import com.lannonex.communityassistant.data.model.recording.RecordingFile;
import com.lannonex.communityassistant.data.model.recording.UploadedRecording;

@Database(entities = {RecordingFile.class, UploadedRecording.class}, version = 1, exportSchema = false)
public abstract class LocalDatabase extends RoomDatabase {
    public abstract RecordingFileDAO recordingFileDAO();
}
