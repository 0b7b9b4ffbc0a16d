/*
 * Exposes audio recording to page scripts through a WebView JavaScript interface, forwarding every
 * call to the shared AudioRecorder instance. Only startRecording goes through the fragment: it
 * asks for the microphone permission and blocks the calling bridge thread on a latch until the
 * grant or refusal callback answers. The fragment is held weakly, so once it is collected
 * startRecording returns false, while the other calls still reach the recorder.
 */
package com.lannonex.communityassistant.js;

import android.Manifest;
import android.webkit.JavascriptInterface;

import com.lannonex.communityassistant.ui.base.BaseFragment;
import com.lannonex.communityassistant.ui.webview.WebViewFragment;
import com.lannonex.communityassistant.util.audio.AudioRecorder;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

/**
 * 1.录音相关
 */
public class AudioWrapper {

    private final WeakReference<WebViewFragment> webViewFragmentWeakReference;

    public AudioWrapper(WebViewFragment webViewFragment){
        this.webViewFragmentWeakReference = new WeakReference<>(webViewFragment);
    }

    @JavascriptInterface
    public boolean startRecording(){
        if (webViewFragmentWeakReference.get() != null){
            // The latch lets this bridge-thread call wait for the asynchronous permission result;
            // each callback counts it down exactly once.
            CountDownLatch count = new CountDownLatch(1);
            // A one-element array, so the anonymous callback can write the result; it stays false
            // on refusal or if the wait is interrupted.
            Boolean[] results = new Boolean[]{false};
            webViewFragmentWeakReference.get().requestPermissions(Collections.singletonList(Manifest.permission.RECORD_AUDIO), "语音转文字", new BaseFragment.PermissionsCallback() {
                @Override
                public void onPermissionsGranted() {
                    results[0] = AudioRecorder.getInstance().startRecording(null);
                    count.countDown();
                }

                @Override
                public void onPermissionsRefused(String[] permissions) {
                    count.countDown();
                }
            });
            try {
                count.await();
            }catch (Exception e){
                e.printStackTrace();
            }
            return results[0];
        }
        return false;
    }

    @JavascriptInterface
    public boolean pauseRecording(){
        return AudioRecorder.getInstance().pauseRecording();
    }

    @JavascriptInterface
    public boolean resumeRecording(){
        return AudioRecorder.getInstance().resumeRecording();
    }

    @JavascriptInterface
    public String stopRecording(){
        return AudioRecorder.getInstance().stopRecording();
    }

    @JavascriptInterface
    public boolean isRecording(){
        return AudioRecorder.getInstance().isRecording();
    }

    /**
     * 删除录制的临时文件
     * @param filepath  缓存文件路径
     * @return 是否删除成功
     */
    @JavascriptInterface
    public boolean deleteTmpFile(String filepath){
        return AudioRecorder.getInstance().deleteTmpFile(filepath);
    }
}
