/*
 * Object exposed to the WebView page for call recordings. Each method forwards to
 * RecordingRepository or VoiceFileUtils, and results reach the page as plain strings or numbers,
 * with lists serialized to JSON. Only choosing the directory needs the hosting fragment, which
 * does the UI work on the main thread.
 */
package com.lannonex.communityassistant.js;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.lannonex.communityassistant.data.model.recording.UploadedRecording;
import com.lannonex.communityassistant.data.repository.recording.RecordingRepository;
import com.lannonex.communityassistant.ui.webview.WebViewFragment;
import com.lannonex.communityassistant.util.VoiceFileUtils;

import java.lang.ref.WeakReference;

/**
 * 通话录音：录音目录、扫描入库、分页查询和上传记录
 */
public class CallRecordingWrapper {
    /**
     * Held weakly so the page's bridge object does not keep a destroyed fragment alive. If the
     * fragment is gone, chooseRecordingPath does nothing.
     */
    private final WeakReference<WebViewFragment> webViewFragmentWeakReference;

    public CallRecordingWrapper(WebViewFragment webViewFragment) {
        this.webViewFragmentWeakReference = new WeakReference<>(webViewFragment);
    }

    /**
     * 选择录音目录，结果交给 getApp().onHostSelectRecordingPath
     */
    @JavascriptInterface
    public void chooseRecordingPath() {
        WebViewFragment webViewFragment = webViewFragmentWeakReference.get();
        if (webViewFragment != null) {
            // Bridge methods run on a WebView background thread, so the directory chooser is
            // posted to the UI thread. requireActivity throws if the fragment is no longer
            // attached.
            webViewFragment.requireActivity().runOnUiThread(webViewFragment::chooseRecordingPath);
        }
    }

    @JavascriptInterface
    public String getRecordingPath() {
        return RecordingRepository.getInstance().getCallRecordingPath();
    }

    /**
     * 把录音目录中的新录音文件存入数据库
     */
    @JavascriptInterface
    public void scanRecordingFiles() {
        // Runs synchronously on the calling bridge thread, so the page's call returns only when
        // the scan returns.
        VoiceFileUtils.scanRecordingFiles();
    }

    /**
     * @return 录音列表的 json
     */
    @JavascriptInterface
    public String queryRecordingFiles(int page, int size, long startTimeMills, long endTimeMills, String userId, boolean browsePermission) {
        // A new Gson serializes whatever list or page object is returned. Its JSON shape follows
        // that type's fields.
        return new Gson().toJson(VoiceFileUtils.queryRecordingFiles(page, size, startTimeMills, endTimeMills, userId, browsePermission));
    }

    /**
     * @return 时长，毫秒
     */
    @JavascriptInterface
    public long getAudioFileDuration(String filepath) {
        return VoiceFileUtils.getAudioFileDuration(filepath);
    }

    /**
     * 记录录音已上传及其在服务端的编号
     */
    @JavascriptInterface
    public void updateServiceId(int recordingId, String userId, String serviceId) {
        // userId goes into a @NonNull key field, so the page must pass a non-null user id.
        RecordingRepository.getInstance().updateServiceId(new UploadedRecording(recordingId, userId, serviceId));
    }

    @JavascriptInterface
    public void deleteUploadedRecording(String userId, String serviceId) {
        // Removes the upload record by user and server id, not by the local recording id.
        RecordingRepository.getInstance().deleteUploadedRecording(userId, serviceId);
    }
}
