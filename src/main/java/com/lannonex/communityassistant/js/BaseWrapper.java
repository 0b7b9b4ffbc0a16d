/*
 * Bridges page scripts to the hosting WebViewFragment: most calls simply forward to the fragment
 * while it is still alive and do nothing once the weak reference has been cleared. The calls that
 * need user consent or device input (location, camera, image picker) request permissions through
 * the fragment. They then block the calling bridge thread on a CountDownLatch until a callback
 * reports a result, a cancellation or a refusal. Those results go back to JavaScript as hand-built
 * JSON strings, with "{}" when the fragment is gone.
 */
package com.lannonex.communityassistant.js;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.lannonex.communityassistant.notification.CustomNotifications;
import com.lannonex.communityassistant.ui.base.BaseFragment;
import com.lannonex.communityassistant.ui.webview.WebViewFragment;
import com.lannonex.communityassistant.util.location.LocationUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BaseWrapper {
    /**
     * Held weakly so this bridge does not keep the fragment from being collected; each method
     * checks get() before use.
     */
    private final WeakReference<WebViewFragment> webViewFragmentWeakReference;

    public BaseWrapper(WebViewFragment webViewFragment){
        this.webViewFragmentWeakReference = new WeakReference<>(webViewFragment);
    }

    @JavascriptInterface
    public void checkForUpdate(){
        if (webViewFragmentWeakReference.get() != null){
            webViewFragmentWeakReference.get().checkH5Update();
        }
    }

    @JavascriptInterface
    public void reloadWebView(){
        if (webViewFragmentWeakReference.get() != null){
            webViewFragmentWeakReference.get().reloadWebView();
        }
    }

    // 使用系统浏览器打开文件下载页面
    @JavascriptInterface
    public void downloadFile(String url) {
        if (webViewFragmentWeakReference.get() != null){
            // ACTION_VIEW on the URL together with the BROWSABLE category hands the link to an app
            // able to open web links, instead of loading it in this WebView.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Set the category to make sure other app accept this intent to handle
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));

            webViewFragmentWeakReference.get().startActivity(intent);
        }
    }

    @JavascriptInterface
    public void showOneClickLogin(){
        if (webViewFragmentWeakReference.get() != null){
            webViewFragmentWeakReference.get().showOneClickLogin();
        }
    }

    @JavascriptInterface
    public void hideOneClickLogin(){
        if (webViewFragmentWeakReference.get() != null){
            webViewFragmentWeakReference.get().quitOneClickLogin();
        }
    }

    @JavascriptInterface
    public void startSign(){
        if (webViewFragmentWeakReference.get() != null){
            webViewFragmentWeakReference.get().startSignActivity();
        }
    }

    /**
     * 修改APP图标的Badge数量
     * @param number badge数量
     */
    @JavascriptInterface
    public void changeLauncherBadge(int number){
        if (webViewFragmentWeakReference.get() != null){
            webViewFragmentWeakReference.get().changeLauncherBadge(number);
        }
    }

    /**
     * 显示带Intent的自定义通知
     * @param title 通知标题
     * @param content  通知内容
     * @param action  页面名称
     * @param value   页面的参数
     */
    @JavascriptInterface
    public void showIntentNotify(String title, String content, String action, String value){
        if (webViewFragmentWeakReference.get() != null){
            // requireContext throws if the fragment is still referenced but no longer attached to
            // a context.
            CustomNotifications.showIntentNotification(webViewFragmentWeakReference.get().requireContext(), title, content, action, value);
        }
    }

    /**
     * 分享文件
     *
     * @param url 文件路径
     * @param filename 文件名
     */
    @JavascriptInterface
    public void shareFile(String url, String filename){
        if (webViewFragmentWeakReference.get() != null){
            webViewFragmentWeakReference.get().shareFile(url, filename);
        }
    }

    /**
     * 获取当前GCJ-02坐标系的经纬度坐标
     * @return  json格式如：{"result":{"longitude":1, "latitude":2}}，失败时为{}
     */
    @JavascriptInterface
    public String getLocation(){
        // Returns "{}" at once when the fragment is gone, the same shape as the failure result
        // described in the Javadoc.
        if (webViewFragmentWeakReference.get() == null){
            return "{}";
        }
        // Both location permissions are requested. On grant a single location fix is fetched, and
        // every path (fix, error, refusal) counts the latch down once so await returns.
        CountDownLatch count = new CountDownLatch(1);
        final Location[] location = {null};
        webViewFragmentWeakReference.get().requestPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), "发送当前位置", new BaseFragment.PermissionsCallback() {
            @Override
            public void onPermissionsGranted() {
                LocationUtils.getCurrentLocation(new LocationUtils.LocationUpdateCallback() {
                    @Override
                    public void OnLocationUpdate(Location l) {
                        location[0] = l;
                        count.countDown();
                    }

                    @Override
                    public void OnError(String errorInfo) {
                        count.countDown();
                    }
                });
            }

            @Override
            public void onPermissionsRefused(String[] permissions) {
                count.countDown();
            }
        });
        try {
            // await blocks the bridge thread while the permission and location callbacks complete.
            // An interrupt ends the wait early, and the method falls through with whatever was
            // recorded.
            count.await();
        }catch (Exception e){
            e.printStackTrace();
        }
        // A null location means refusal, error or an interrupted wait. Otherwise the WGS-84 fix is
        // converted to GCJ-02 before formatting, so a converted point of longitude 116.4 and
        // latitude 39.9 gives {"result":{"longitude":116.4, "latitude":39.9}}.
        if (location[0] != null){
            LocationUtils.Coordinate coordinate = LocationUtils.transformWGS84ToGCJ02(location[0].getLongitude(),location[0].getLatitude());
            return "{\"result\":{\"longitude\":"+coordinate.getLongitude()+", \"latitude\":"+coordinate.getLatitude()+"}}";
        }
        return "{}";
    }

    @JavascriptInterface
    public String launchCamera(boolean crop, boolean watermark, boolean compress, boolean save){
        if (webViewFragmentWeakReference.get() != null){
            CountDownLatch countCamera = new CountDownLatch(1);
            ArrayList<Uri> arrUris = new ArrayList<>();
            // Wrapped in an ArrayList because the singleton list from Collections cannot grow, and
            // the watermark case appends a second permission.
            List<String> permissions = new ArrayList<>(Collections.singletonList(Manifest.permission.CAMERA));
            String requestStr;
            // Watermark photos also need fine location, and the rationale label changes to say so;
            // without a watermark only the camera permission is requested.
            if (watermark){
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                requestStr = "水印拍照(水印包含当前时间和当前位置)";
            }else {
                requestStr = "拍照";
            }
            webViewFragmentWeakReference.get().requestPermissions(permissions, requestStr, new BaseFragment.PermissionsCallback() {
                @Override
                public void onPermissionsGranted() {
                    // The crop, watermark, compress and save flags pass straight through to the
                    // fragment's camera flow; picked URIs are collected before the latch is
                    // released.
                    webViewFragmentWeakReference.get().launchCamera(crop, watermark, compress, save, new WebViewFragment.HostImageCallbacks() {
                        @Override
                        public void onImagePicked(Uri[] uris) {
                            // URIs from the fragment are appended in order; a cancel adds none.
                            arrUris.addAll(Arrays.asList(uris));
                            countCamera.countDown();
                        }

                        @Override
                        public void onCanceled() {
                            countCamera.countDown();
                        }
                    });
                }

                @Override
                public void onPermissionsRefused(String[] permissions) {
                    countCamera.countDown();
                }
            });
            try {
                countCamera.await();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Builds a JSON array of URI strings: two URIs give {"result":["uri1","uri2"]}, while
            // a cancel or refusal leaves the list empty and gives {"result":[]}, unlike the "{}"
            // returned when the fragment is gone.
            StringBuilder builder = new StringBuilder("{\"result\":[");
            for (int i = 0; i < arrUris.size(); i++){
                builder.append("\"").append(arrUris.get(i)).append("\"");
                if (i < arrUris.size() - 1){
                    builder.append(",");
                }
            }
            builder.append("]}");
            return builder.toString();
        }
        return "{}";
    }

    @JavascriptInterface
    public String launchImagePicker(int count, boolean compress){
        if (webViewFragmentWeakReference.get() != null){
            CountDownLatch countPicker = new CountDownLatch(1);
            ArrayList<Uri> arrUris = new ArrayList<>();
            final List<String> list = new ArrayList<>();
            // Android 13 (API 33) and later use the READ_MEDIA_IMAGES permission; earlier versions
            // use READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                list.add(Manifest.permission.READ_MEDIA_IMAGES);
            } else {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            webViewFragmentWeakReference.get().requestPermissions(list, "选择本机图片", new BaseFragment.PermissionsCallback() {
                @Override
                public void onPermissionsGranted() {
                    // count is handed to the fragment's picker unchanged.
                    webViewFragmentWeakReference.get().launchImagePicker(count, new WebViewFragment.HostImageCallbacks() {
                        @Override
                        public void onImagePicked(Uri[] uris) {
                            arrUris.addAll(Arrays.asList(uris));
                            countPicker.countDown();
                        }

                        @Override
                        public void onCanceled() {
                            countPicker.countDown();
                        }
                    });
                }

                @Override
                public void onPermissionsRefused(String[] permissions) {
                    countPicker.countDown();
                }
            });
            try {
                countPicker.await();
            }catch (Exception e){
                e.printStackTrace();
            }
            // Same result format as launchCamera: one quoted URI per picked image, comma
            // separated, or an empty array on cancel or refusal.
            StringBuilder builder = new StringBuilder("{\"result\":[");
            for (int i = 0; i < arrUris.size(); i++){
                builder.append("\"").append(arrUris.get(i)).append("\"");
                if (i < arrUris.size() - 1){
                    builder.append(",");
                }
            }
            builder.append("]}");
            return builder.toString();
        }
        return "{}";
    }

    @JavascriptInterface
    public void saveUserToken(String token){
        if (webViewFragmentWeakReference.get() != null){
            // The token is passed as given; storing it is left to the fragment.
            webViewFragmentWeakReference.get().saveUserToken(token);
        }
    }

    @JavascriptInterface
    public void showUserAgreementDialog(){
        if (webViewFragmentWeakReference.get() != null){
            webViewFragmentWeakReference.get().showUserAgreement();
        }
    }

    /**
     * Lists host operations behind a script bridge, including context access, activity launches,
     * permission requests and image capture that reports through HostImageCallbacks.
     */
    public interface Callbacks {
        Context getContext();
        void startActivity(Intent intent);
        void startSignActivity();
        void showOneClickLogin();
        void quitOneClickLogin();
        void checkH5Update();
        void reloadWebView();
        void changeLauncherBadge(int count);
        void shareFile(String filePath, String shareType);
        void saveUserToken(String token);
        void requestAppPermissions(String[] permissions, BaseFragment.PermissionsCallback callback);
        void launchImagePicker(WebViewFragment.HostImageCallbacks callback);
        void launchCamera(boolean cropPicture, boolean waterMark, boolean limitSize, boolean hasWaterInfo, WebViewFragment.HostImageCallbacks callback);
    }

}
