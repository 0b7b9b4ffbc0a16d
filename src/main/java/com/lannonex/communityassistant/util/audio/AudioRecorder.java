/*
 * Wraps one shared MediaRecorder that records the microphone as AAC in an MPEG-4 file.
 * startRecording creates and starts the recorder, pause and resume toggle the paused flag, and
 * stopRecording releases it and hands back the path. A non-null mediaRecorder means a recording is
 * open, and the synchronized methods keep these steps from interleaving. deleteTmpFile removes
 * files only from the cache's audio directory.
 */
package com.lannonex.communityassistant.util.audio;

import android.media.MediaRecorder;

import com.lannonex.communityassistant.CommunityAssistantApplication;

import java.io.File;
import java.io.IOException;

/**
 * 麦克风录音，录制到缓存目录中的 m4a 文件
 */
public class AudioRecorder {
    private static volatile AudioRecorder instance;

    private MediaRecorder mediaRecorder;
    private String filepath;
    private boolean paused;

    public static AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    private static File getRecordingDir() {
        return new File(CommunityAssistantApplication.getInstance().getCacheDir(), "audio");
    }

    /**
     * @param filepath 录音文件路径，为 null 时在缓存目录中新建
     * @return 是否开始录音
     */
    public synchronized boolean startRecording(String filepath) {
        // Only one recording at a time: a second start while one is open fails instead of
        // replacing it.
        if (mediaRecorder != null) {
            return false;
        }
        if (filepath == null) {
            getRecordingDir().mkdirs();
            // A default name is the current time in milliseconds plus .m4a inside cache/audio,
            // which the line above creates when needed.
            filepath = new File(getRecordingDir(), System.currentTimeMillis() + ".m4a").getAbsolutePath();
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filepath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            return false;
        }
        this.mediaRecorder = recorder;
        this.filepath = filepath;
        this.paused = false;
        return true;
    }

    public synchronized boolean pauseRecording() {
        if (mediaRecorder == null || paused) {
            return false;
        }
        mediaRecorder.pause();
        paused = true;
        return true;
    }

    public synchronized boolean resumeRecording() {
        if (mediaRecorder == null || !paused) {
            return false;
        }
        mediaRecorder.resume();
        paused = false;
        return true;
    }

    /**
     * @return 录音文件的路径，未在录音时为 null
     */
    public synchronized String stopRecording() {
        if (mediaRecorder == null) {
            return null;
        }
        try {
            // Even after this failure the fields are cleared and the path is returned, so a new
            // recording can start.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音时间过短时没有有效数据
            e.printStackTrace();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        return filepath;
    }

    public synchronized boolean isRecording() {
        return mediaRecorder != null && !paused;
    }

    /**
     * 只删除录音缓存目录中的文件
     */
    public boolean deleteTmpFile(String filepath) {
        File file = new File(filepath);
        // The file's parent must be the audio cache directory itself, compared as absolute paths,
        // so files in subdirectories or elsewhere are not deleted; delete runs only after that
        // check passes.
        return getRecordingDir().getAbsolutePath().equals(file.getAbsoluteFile().getParent()) && file.delete();
    }
}
