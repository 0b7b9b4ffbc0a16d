/*
 * Finds call-recording files on shared storage and registers new ones in the recording repository.
 * It also returns pages of stored recordings, with rows for missing files deleted and unread
 * details filled in. scanRecordingFiles lists the top level of the repository's recording path and
 * inserts audio files newer than the newest stored timestamp. queryRecordingFiles reads duration
 * and name-derived fields for uninitialized rows and writes them back. getArchiveFiles walks the
 * archive subfolder recursively.
 */
package com.lannonex.communityassistant.util;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.lannonex.communityassistant.data.model.recording.RecordingFile;
import com.lannonex.communityassistant.data.model.recording.RecordingFileWithServiceInfo;
import com.lannonex.communityassistant.data.repository.recording.RecordingRepository;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.nanohttpd.webserver.SimpleWebServer;

public class VoiceFileUtils {


    /**
     * Returns an empty string when no folder is found. In the isEmui branch three candidate
     * folders are tried in order and the first that exists is returned. The other named ROM
     * branches return a fixed path without checking that it exists. Any other device gets
     * Recordings only if that folder exists.
     */
    public static String getDefaultCallRecordingPath() {
        String path = "";
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (RomUtils.isEmui()) {
            if (FileUtils.isFileExists(rootPath + "/Sounds/CallRecord")) {
                path = rootPath + "/Sounds/CallRecord";
            } else if (FileUtils.isFileExists(rootPath + "/record")) {
                path = rootPath + "/record";
            } else if (FileUtils.isFileExists(rootPath + "/Record")) {
                path = rootPath + "/Record";
            } else {
                path = "";
            }
        } else if (RomUtils.isMiui()) {
            path = rootPath + "/MIUI/sound_recorder/call_rec";
        } else if (RomUtils.isFlyme()) {
            path = rootPath + "/Recorder";
        } else if (RomUtils.isOppo()) {
            path = rootPath + "/Recordings";
        } else if (RomUtils.isVivo()) {
            path = rootPath + "/Record/Call";
        } else if (RomUtils.isSmartisan()) {
            path = rootPath + "/Sounds";
        } else {
            if (FileUtils.isFileExists(rootPath + "/Recordings")) {
                path = rootPath + "/Recordings";
            } else {
                path = "";
            }
        }
        return path;
    }


    /**
     * listFiles returns null for a missing path, a non-directory or an I/O error, and that null
     * becomes an empty list. Only the top level is listed, and the returned list is fixed-size.
     */
    public static List<File> getRecordingFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            files = new File[0];
        }
        return Arrays.asList(files);
    }

    /**
     * Collects every non-directory entry at any depth under dirPath/archive. A missing archive
     * folder yields an empty list.
     */
    public static List<File> getArchiveFiles(String dirPath) {
        File archiveDir = new File(dirPath + File.separator + "archive");
        List<File> files = new ArrayList<>();
        recursiveGetFiles(archiveDir.getAbsolutePath(), files);
        return files;
    }


    /**
     * Depth-first: directories are descended and anything else is appended to the caller's files
     * list.
     */
    private static void recursiveGetFiles(String dirPath, List<File> files) {
        File root = new File(dirPath);
        if (!root.exists()) {
            return;
        }
        if (root.isDirectory()) {
            // dir
            File[] subFiles = root.listFiles();
            if (subFiles == null) {
                subFiles = new File[0];
            }
            for (File subFile : subFiles) {
                recursiveGetFiles(subFile.getAbsolutePath(), files);
            }
        } else {
            // file
            files.add(root);
        }
    }




    public static void scanRecordingFiles() {

        // 扫描录音文件目录，并将新文件插入到数据库
        String recordingPath = RecordingRepository.getInstance().getCallRecordingPath();
        // Without a recording path there is nothing to scan, so null and empty both return before
        // the repository is queried again.
        if (recordingPath == null || recordingPath.isEmpty()){
            return;
        }
        scanRecordingFiles(recordingPath, new RecordingFilenameParserCall());

    }


    private static void scanRecordingFiles(String path, RecordingFilenameParserCall parser) {
        Log.d("test2", "=========================scanRecordingFiles: ");

        Log.d("test2", "=========================scan path: " + path);
        long enter = System.currentTimeMillis();
        // 得到数据最大的文件日期
        List<RecordingFile> recordingFilesForInsert = new ArrayList<>();
        List<File> files = getRecordingFiles(path);

        Log.d("test2", "=========================listFiles: " + (System.currentTimeMillis() - enter));
        // Incremental cut-off: a file counts as new only if its lastModified is strictly greater
        // than the newest timestamp stored for the default type. With a stored maximum of 1000, a
        // file modified at 1000 is skipped and one modified at 1001 is inserted.
        long maxTimestamp = RecordingRepository.getInstance().queryFilesMaxTimestamp(parser.getDefaultRecordingType());
        Log.d("test2", "=========================queryFilesMaxTimestamp: " + maxTimestamp);
        for (File file : files) {
            if (!file.isDirectory() &&
                    SimpleWebServer.isAudioFile(file) &&
                    file.lastModified() > maxTimestamp) {
                // Rows are built from the path, the default type and the modification time.
                // Details such as phone, contact and duration are left for queryRecordingFiles to
                // fill in when it finds the row uninitialized.
                recordingFilesForInsert.add(new RecordingFile(
                        null,
                        file.getAbsolutePath(),
                        parser.getDefaultRecordingType(),
                        null,
                        null,
                        file.lastModified(),
                        0L,
                        false
                ));
            }
        }
        if (recordingFilesForInsert.size() > 0) {
            RecordingRepository.getInstance().insertRecordFiles(recordingFilesForInsert);
        }
        Log.d("test2", "=========================insert: " + (System.currentTimeMillis() - enter));
        Log.d("files", "count: " + recordingFilesForInsert.size());

    }


    // 1. 查数据库
    // 2. 从数据库中一批次去单个文件exists（size（list))
    // 3. 不存在则从list中移除，存在则判断是否有数据没初始化，没有返回list，有则init并存入list
    // 4. 新list长度小于要求且数据库再次达到要求的尺寸则重复从头循环
    // 5. 移除不存在的文件，更新有的文件。

    public static List<RecordingFileWithServiceInfo> queryRecordingFiles(int page,
                                                                         int size,
                                                                         long startTimeMills,
                                                                         long endTimeMills,
                                                                         String policeId,
                                                                         boolean browsePermission) {
        // One retriever is reused for every uninitialized file across all passes and released once
        // after the loop.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        RecordingFilenameParserCall parserCall = new RecordingFilenameParserCall();

        // Updates are collected here and written only after the loop. Deletions are written at the
        // end of each pass, so the next pass asks for the page again without those rows and takes
        // it afresh.
        List<RecordingFile> recordingFilesForUpdate = new ArrayList<>();
        List<RecordingFile> recordingFilesForRemove = new ArrayList<>();
        List<RecordingFileWithServiceInfo> validFiles = new ArrayList<>();

        List<RecordingFileWithServiceInfo> fromDB = new ArrayList<>();
        // A pass repeats only when the page came back full but some of its files were missing.
        // Every existing file goes into validFiles, so validFiles is shorter than a full page only
        // after removals. With size 20, 20 rows and 3 missing files, 17 are valid and the page is
        // read again. A pass with no missing files, or a short page, ends the loop.
        do {
            validFiles.clear();
            fromDB = RecordingRepository.getInstance().queryFilesBetweenDateDESCByUser(page, size, startTimeMills, endTimeMills, policeId);

            for (RecordingFileWithServiceInfo recordingFileWithServiceInfo : fromDB) {

                File file = new File(recordingFileWithServiceInfo.getFilepath());

                if (!file.exists()) {
                    recordingFilesForRemove.add(recordingFileWithServiceInfo.getRecordingFile());
                } else {
                    // 先判断是否已经初始
                    if (recordingFileWithServiceInfo.isInitialized()) {
                        validFiles.add(recordingFileWithServiceInfo);
                    } else {
                        // 文件存在，去初始化
                        long duration = 0;
                        try {
                            mmr.setDataSource(file.getAbsolutePath());
                            // extractMetadata returns the duration in milliseconds as text. If the
                            // file cannot be read or the key is absent, the exception is caught
                            // and duration stays 0. The row is still marked initialized, so it is
                            // not read again later.
                            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        recordingFileWithServiceInfo.setFilename(file.getName());

                        // Only PhoneCall rows get phone and contact parsed from the file name;
                        // other types keep their stored values.
                        if (recordingFileWithServiceInfo.getRecordingType() == RecordingFile.RecordingType.PhoneCall.ordinal()) {
                            recordingFileWithServiceInfo.setRecordingType(parserCall.getRecordingType(file.getName()));
                            recordingFileWithServiceInfo.setPhone(parserCall.getPhone(file.getName()));
                            recordingFileWithServiceInfo.setContact(parserCall.getContactName(file.getName()));
                        }
                        recordingFileWithServiceInfo.setDuration(duration);
                        recordingFileWithServiceInfo.setInitialized(true);
                        recordingFilesForUpdate.add(recordingFileWithServiceInfo.getRecordingFile());
                        validFiles.add(recordingFileWithServiceInfo);

                    }
                }
            }
            if (recordingFilesForRemove.size() > 0) {
                RecordingRepository.getInstance().deleteRecordFiles(recordingFilesForRemove);
                // Clearing the list after the delete stops the same rows from being sent again on
                // a later pass.
                recordingFilesForRemove.clear();
            }
        } while (validFiles.size() < size && fromDB.size() == size);

        if (recordingFilesForUpdate.size() > 0) {
            RecordingRepository.getInstance().updateRecordFiles(recordingFilesForUpdate);
        }
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // validFiles holds only the last pass's rows, because each pass clears it. Updates from
        // earlier passes were still written above.
        return validFiles;
    }




    /**
     * Returns the duration in milliseconds, or 0 when the file does not exist or its metadata
     * cannot be read. The retriever is released in finally whatever happens after it is created.
     */
    public static long getAudioFileDuration(String filepath) {
        long duration = 0;
        File file = new File(filepath);
        if (!file.exists()) {
            return 0;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(file.getAbsolutePath());
            duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

}
