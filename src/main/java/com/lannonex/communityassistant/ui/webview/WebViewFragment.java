/*
 * Hosts the web front end in a WebView and bridges it to native features. JavaScript interfaces
 * are registered for the page, and every finished load injects the app name, version, push token
 * and saved user token into localStorage. Native results go back to the page by evaluating
 * getApp() functions. Activity-result launchers and LiveData observers are set up in onViewCreated
 * before the first load. Each chooser, camera or picker request parks its callback in a field
 * (fileChoosingPathCallback or hostImageCallbacks), which the matching result handler answers once
 * and then clears. JavaScript sent before a page is ready is queued and replayed in
 * onPageFinished.
 */
package com.lannonex.communityassistant.ui.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lannonex.communityassistant.BuildConfig;
import com.lannonex.communityassistant.CommunityAssistantApplication;
import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.contract.ActivityResultContractCustomCamera;
import com.lannonex.communityassistant.contract.ActivityResultContractPickSingleMedia;
import com.lannonex.communityassistant.contract.ActivityResultContractSign;
import com.lannonex.communityassistant.contract.ActivityResultContractTakePhoto;
import com.lannonex.communityassistant.data.model.recording.RecordingFile;
import com.lannonex.communityassistant.data.repository.recording.RecordingRepository;
import com.lannonex.communityassistant.js.AudioWrapper;
import com.lannonex.communityassistant.js.BaseWrapper;
import com.lannonex.communityassistant.js.CachedJavascriptInvoke;
import com.lannonex.communityassistant.js.CallRecordingWrapper;
import com.lannonex.communityassistant.js.FilesWrapper;
import com.lannonex.communityassistant.notification.CustomNotifications;
import com.lannonex.communityassistant.oneclicklogin.OneClickLoginWrapper;
import com.lannonex.communityassistant.push.PushHelper;
import com.lannonex.communityassistant.ui.base.BaseFragment;
import com.lannonex.communityassistant.ui.general.LoadingIndicator;
import com.lannonex.communityassistant.ui.general.UserAgreementDialog;
import com.lannonex.communityassistant.ui.webview.viewmodel.WebViewViewModel;
import com.lannonex.communityassistant.util.share.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.nanohttpd.webserver.SimpleWebServer;

public class WebViewFragment extends BaseFragment implements SimpleWebServer.Callbacks, OneClickLoginWrapper.Callbacks {
    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }
    /**
     * Key of the user token in the package-named SharedPreferences: written or removed by
     * saveUserToken and read back on every onPageFinished.
     */
    public static final String UserTokenSharedPreference = "UserTokenSharedPreference";
    private WebViewViewModel viewModel;
    private WebView webView;
    private ActivityResultLauncher<Integer> activityResultLauncherChooseContents;
    private ActivityResultLauncher<Void> activityResultLauncherTakePhoto;
    private ActivityResultLauncher<ActivityResultContractCustomCamera.Params> activityResultLauncherCustomCamera;
    private ActivityResultLauncher<Integer> activityResultLauncherCustomMediaPicker;
    private ActivityResultLauncher<Void> activityResultLauncherSign;
    private ActivityResultLauncher<Intent> activityResultLauncherChooseRecordingFolderCall;
    /**
     * Pending answer for the WebView's file chooser, set in onShowFileChooser. Every path that
     * answers it also sets it to null, so a later result cannot answer the same request twice.
     */
    private ValueCallback<Uri[]> fileChoosingPathCallback = null;
    /**
     * Chosen by onShowFileChooser from the accepted types before the camera opens, read when the
     * photo returns, and reset by the watermarked-photo observer.
     */
    private boolean isTakeWatermarkedPhoto = false;
    /**
     * -1 unless an accepted type mentions png, in which case it is 100; passed unchanged to the
     * view model.
     */
    private int watermarkedPhotoTargetSize = -1;
    /**
     * Same rule as watermarkedPhotoTargetSize, but for images picked from storage and passed to
     * compressImages.
     */
    private int pickedImageTargetSize = -1;
    private String versionName = null;
    /**
     * Set only by reloadWebView; the next onPageFinished shows the completion dialog once and
     * clears it.
     */
    private boolean isReloadingFrontEnd = false;
    /**
     * JavaScript calls that arrived while no page was fully loaded; onPageFinished replays them in
     * insertion order and then empties the list.
     */
    private final List<CachedJavascriptInvoke> javascriptToInvokeOnNextLoadFinish = new ArrayList<>();
    /**
     * Shared by compression and watermarking. It is created only when null, so a second request
     * does not stack another indicator, and it is dismissed by whichever observer reports first.
     */
    private LoadingIndicator loadingIndicatorWatermark;
    private LoadingIndicator loadingIndicatorSharePreparing;
    private LoadingIndicator loadingIndicatorOneClickLogin;
    /**
     * Weak, so this fragment does not keep the activity alive; every use checks both the reference
     * and its referent for null.
     */
    private WeakReference<ActivityCallbacks> activityCallbacksWeakReference = null;
    /**
     * One pending native image request from launchCamera or launchImagePicker. A new launch
     * overwrites it without answering the previous one.
     */
    private HostImageCallbacks hostImageCallbacks = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(this).get(WebViewViewModel.class);
        webView = view.findViewById(R.id.webView);

        // The version name is read once; if the lookup fails it stays null, and onPageFinished
        // then writes the text "null" as hostVersion.
        try{
            PackageInfo packageInfo = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // All launchers are registered here, before the fragment reaches STARTED, because the
        // activity result API throws if registration happens later.
        activityResultLauncherChooseRecordingFolderCall = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Cancellation, a missing intent or a missing URI are all reported as a null
                    // path. handleRecordingPathChosen then shows a toast and calls the page with
                    // no arguments.
                    if (result.getResultCode() != Activity.RESULT_OK ||
                            result.getData() == null ||
                            result.getData().getData() == null){
                        handleRecordingPathChosen(null, RecordingFile.RecordingType.PhoneCall.ordinal());
                        return;
                    }
                    Uri uri = result.getData().getData();
                    // This is the document-tree path of the URI, not a file-system path;
                    // handleRecordingPathChosen rewrites it against external storage.
                    String path = uri.getPath();
                    handleRecordingPathChosen(path, RecordingFile.RecordingType.PhoneCall.ordinal());
                });
        activityResultLauncherChooseContents = registerForActivityResult(new ActivityResultContractPickSingleMedia(),
                result -> {
                    // The indicator stays up while the view model works, and the compressed-image
                    // observer below dismisses it.
                    if (loadingIndicatorWatermark == null && getContext() != null) {
                        loadingIndicatorWatermark = new LoadingIndicator(getContext());
                        loadingIndicatorWatermark.show();
                    }
                    // pickedImageTargetSize was fixed by onShowFileChooser before this picker was
                    // launched.
                    viewModel.compressImages(result, pickedImageTargetSize);
                });
        activityResultLauncherTakePhoto = registerForActivityResult(new ActivityResultContractTakePhoto(),
                result -> {
                    // A null photo means the capture was cancelled, so the chooser is answered
                    // with an empty array, which WebView treats as no selection.
                    if (result != null) {
                        // Watermarked photos are answered later by the watermarked-photo observer;
                        // plain photos are answered right here with the captured URI.
                        if (isTakeWatermarkedPhoto) {
                            if (loadingIndicatorWatermark == null && getContext() != null) {
                                loadingIndicatorWatermark = new LoadingIndicator(getContext());
                                loadingIndicatorWatermark.show();
                            }
                            viewModel.makeWatermarkedImage(result, watermarkedPhotoTargetSize);
                        } else {
                            fileChoosingPathCallback.onReceiveValue(new Uri[]{result});
                            fileChoosingPathCallback = null;
                        }
                    } else if (fileChoosingPathCallback != null) {
                        fileChoosingPathCallback.onReceiveValue(new Uri[]{});
                        fileChoosingPathCallback = null;
                    }
                });
        activityResultLauncherSign = registerForActivityResult(new ActivityResultContractSign(),
                result -> {
                    if (result != null) {
                        // Sent through evaluateJavascriptInWebView, so the call is queued if the
                        // page is still loading when the signature returns.
                        evaluateJavascriptInWebView("getApp().callBackSignatureImgUrl('" + result.getPath() + "')", null);
                    }
                });
        activityResultLauncherCustomCamera = registerForActivityResult(new ActivityResultContractCustomCamera(),
                uri -> {
                    // A result is delivered only while a request is pending, and the field is
                    // cleared so each launch is answered at most once.
                    if (hostImageCallbacks != null){
                        if (uri != null){
                            hostImageCallbacks.onImagePicked(new Uri[]{uri});
                        }
                        else {
                            hostImageCallbacks.onCanceled();
                        }
                        hostImageCallbacks = null;
                    }
                });
        activityResultLauncherCustomMediaPicker = registerForActivityResult(new ActivityResultContractPickSingleMedia(),
                uri -> {
                    if (hostImageCallbacks != null){
                        if (uri != null){
                            // The picker returns a list; it is handed on as an array in the same
                            // order.
                            hostImageCallbacks.onImagePicked(uri.toArray(new Uri[0]));
                        }
                        else {
                            hostImageCallbacks.onCanceled();
                        }
                        hostImageCallbacks = null;
                    }
                });
        // Both observers use the view lifecycle, so they stop when the view is destroyed. The flag
        // and the indicator are reset whatever the outcome; the chooser is answered only when a
        // URI came back.
        viewModel.getWatermarkedPhotoMutableLiveData().observe(getViewLifecycleOwner(), result -> {
            if (result.getData() != null && fileChoosingPathCallback != null) {
                fileChoosingPathCallback.onReceiveValue(new Uri[]{result.getData()});
                fileChoosingPathCallback = null;
            }
            isTakeWatermarkedPhoto = false;
            if (loadingIndicatorWatermark != null) {
                loadingIndicatorWatermark.dismiss();
                loadingIndicatorWatermark = null;
            }
        });
        // All compressed URIs are delivered in a single onReceiveValue call, as WebView expects
        // one answer per chooser request.
        viewModel.getCompressedImageMutableLiveData().observe(getViewLifecycleOwner(), listLiveDataResult -> {
            if (fileChoosingPathCallback != null) {
                fileChoosingPathCallback.onReceiveValue(listLiveDataResult.getData().toArray(new Uri[0]));
                fileChoosingPathCallback = null;
            }
            if (loadingIndicatorWatermark != null) {
                loadingIndicatorWatermark.dismiss();
                loadingIndicatorWatermark = null;
            }
        });
        // Loading starts only after the launchers and observers exist, so a chooser request from
        // the first page can already be served.
        loadWebViewContent();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed with the fragment rather than with its view, and the field is
        // cleared.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * May be called from any thread; the work runs on the UI thread. History is cleared so back
     * navigation cannot return to pages from before the reload. The flag is set right after
     * loadUrl; loadUrl is asynchronous and onPageFinished runs in a later main-thread callback, so
     * the flag is already set when it runs.
     */
    public void reloadWebView()
    {
        FragmentActivity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(() -> {
                webView.clearHistory();
                webView.loadUrl(BuildConfig.FRONT_END_URL);
                isReloadingFrontEnd = true;
            });
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebViewContent() {
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebView.setWebContentsDebuggingEnabled(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
        // Every load goes to the network, so a reload always fetches the current front end.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Caps system-scaled text only. For example, a text zoom of 150 becomes 120, while 100
        // stays as it is.
        if (webSettings.getTextZoom() > 120){
            webSettings.setTextZoom(120);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setSupportMultipleWindows(true);

        // These names are the global objects the page calls. The wrappers given this fragment can
        // call back into its public methods, such as shareFile or launchCamera.
        webView.addJavascriptInterface(new AudioWrapper(this), "HostAudio");
        webView.addJavascriptInterface(new FilesWrapper(), "HostFile");
        webView.addJavascriptInterface(new BaseWrapper(this), "Base");
        webView.addJavascriptInterface(new CallRecordingWrapper(this), "CallRecording");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Always returns true, so the WebView never follows a navigation itself. tel:
                // links open the dialer, and every other URL is ignored.
                if (request.getUrl().toString().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, request.getUrl());
                    startActivity(intent);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error aborts the load; there is no path that proceeds.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebView", "onPageStarted: " + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("WebView", "onPageFinished: " + url);
                super.onPageFinished(view, url);
                // Runs after every finished load, so each page, including one reached after a
                // reload, sees the current stored token and host values.
                SharedPreferences sharedPreferences = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);
                String currentToken = sharedPreferences.getString(UserTokenSharedPreference, null);

                // Flushes cookies to persistent storage so the web session survives the process
                // being killed.
                CookieManager.getInstance().flush();
                view.evaluateJavascript("window.localStorage.setItem('app-name','" + getResources().getString(R.string.app_name) + "');", null);
                view.evaluateJavascript("window.localStorage.setItem('hostVersion', '" + versionName + "');", null);
                view.evaluateJavascript("window.localStorage.setItem('push-channel','vivo');", null);
                // The push token is written only when activity callbacks are attached; a null
                // token becomes the text "null" in localStorage.
                if (activityCallbacksWeakReference != null && activityCallbacksWeakReference.get() != null){
                    String token = activityCallbacksWeakReference.get().getPushToken();
                    view.evaluateJavascript("window.localStorage.setItem('push-token','" + token + "');", null);
                }
                if (currentToken != null){
                    view.evaluateJavascript("window.localStorage.setItem('wk-user-token', '" + currentToken + "');", null);
                }
                // Replays queued calls in the order they were queued; clearing afterwards ensures
                // each runs only once.
                for (CachedJavascriptInvoke cachedJavascriptInvoke: javascriptToInvokeOnNextLoadFinish) {
                    view.evaluateJavascript(cachedJavascriptInvoke.getJs(), cachedJavascriptInvoke.getCallback());
                }
                javascriptToInvokeOnNextLoadFinish.clear();
                // Shown only after a reload started by reloadWebView; it is not cancelable, so the
                // user must press the button.
                if (isReloadingFrontEnd){
                    isReloadingFrontEnd = false;
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle("资源更新完成")
                            .setPositiveButton("好的", null)
                            .create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true tells WebView that the app handled the render process loss, so
                // the app process is not killed. The WebView is not recreated here.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stored before branching so that every branch, including permission refusal and
                // cancelled capture, can answer it.
                fileChoosingPathCallback = filePathCallback;
                // With capture enabled the camera opens directly. For example, accept types
                // ["image/png"] give a watermark with size 100. ["image/gif","image/png"] give no
                // watermark and size -1, because the loop breaks at gif before it sees png.
                if (fileChooserParams.isCaptureEnabled()) {
                    watermarkedPhotoTargetSize = -1;
                    // Photos are watermarked unless a gif is accepted
                    boolean isImage = true;
                    for (String type : fileChooserParams.getAcceptTypes()) {
                        if (type.contains("gif")) {
                            isImage = false;
                            break;
                        }
                        if (type.contains("png")) {
                            watermarkedPhotoTargetSize = 100;
                        }
                    }
                    isTakeWatermarkedPhoto = isImage;
                    activityResultLauncherTakePhoto.launch(null);
                    return true;
                }
                // Picker branch. For example, ["image/jpeg","image/png"] give a size of 100; types
                // without png leave it at -1.
                pickedImageTargetSize = -1;
                for (String type : fileChooserParams.getAcceptTypes()) {
                    if (type.contains("png")){
                        pickedImageTargetSize = 100;
                        break;
                    }
                }

                List<String> listPermissionRequired = new ArrayList<>();
                // From API 33 image reads need READ_MEDIA_IMAGES; older versions need
                // READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    listPermissionRequired.add(Manifest.permission.READ_MEDIA_IMAGES);
                }
                else {
                    listPermissionRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                requestPermissions(listPermissionRequired, "选择本机图片", new PermissionsCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // The input is the most images allowed: 9 in multiple-selection mode,
                        // otherwise 1.
                        activityResultLauncherChooseContents.launch(fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE ? 9 : 1);
                    }

                    @Override
                    public void onPermissionsRefused(String[] permissions) {
                        // On refusal the chooser is answered with an empty array, so the page sees
                        // no selection and can open the chooser again.
                        filePathCallback.onReceiveValue(new Uri[]{});
                        fileChoosingPathCallback = null;
                    }
                });
                // Returning true tells WebView that the app will answer filePathCallback itself.
                return true;
            }
        });
        webView.loadUrl(BuildConfig.FRONT_END_URL);
    }

    /**
     * Runs the script only when a page is fully loaded (progress 100 and a non-null URL);
     * otherwise it queues the script for onPageFinished. Without an activity the script is always
     * queued, and its callback fires only after the next finished load.
     */
    private void evaluateJavascriptInWebView(String js, ValueCallback<String> callback) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                if (webView.getProgress() == 100 && webView.getUrl() != null) {
                    webView.evaluateJavascript(js, callback);
                } else {
                    javascriptToInvokeOnNextLoadFinish.add(new CachedJavascriptInvoke(js, callback));
                }
            });
        }
        else {
            javascriptToInvokeOnNextLoadFinish.add(new CachedJavascriptInvoke(js, callback));
        }
    }

    /**
     * The boolean extras are checked in a fixed order and the first true one wins. Otherwise push
     * data is parsed: the action value names the key of the content id. For example, action
     * "order" with "order"→"42" becomes getApp().onHostIntent("order","42"), and quote() escapes
     * both strings.
     */
    public void handleIntent(Intent intent) {
        if (intent == null){
            return;
        }
        if (intent.getBooleanExtra("message", false)) {
            evaluateJavascriptInWebView("getApp().onHostJumpToOrderList()", null);
            return;
        }
        if (intent.getBooleanExtra("create", false)) {
            evaluateJavascriptInWebView("getApp().onHostInsertWork()", null);
            return;
        }
        if (intent.getBooleanExtra("assign", false)) {
            evaluateJavascriptInWebView("getApp().onHostJumpToOrderList()", null);
            return;
        }
        Map<String, String> pushData = PushHelper.parseIntent(intent);
        if (pushData == null){
            return;
        }
        String action = pushData.get("action");
        String contentId = pushData.get(action);
        if (action != null && contentId != null) {
            evaluateJavascriptInWebView("getApp().onHostIntent(" + JSONObject.quote(action) + "," + JSONObject.quote(contentId) + ")", null);
        }
    }

    /**
     * For example, "/tree/primary:Recordings/Calls" becomes "/Recordings/Calls" and is prefixed
     * with the external storage root. The greedy group consumes text up to the last colon in the
     * path.
     */
    private void handleRecordingPathChosen(String path, int type){
        if (path != null && !path.isEmpty()){
            String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Turns a document tree path such as "/tree/primary:Folder" into "/Folder"
            String selectRecordingPath = path.replaceFirst("^/tree/(.*):", "/");
            // Only the phone-call type is saved to the repository; the page is told the path for
            // any type.
            if (type == RecordingFile.RecordingType.PhoneCall.ordinal()) {
                RecordingRepository.getInstance().saveCallRecordingPath(basePath + selectRecordingPath);
            }
            evaluateJavascriptInWebView("getApp().onHostSelectRecordingPath(" + JSONObject.quote(basePath + selectRecordingPath) + ", " + type + ")", null);
        }
        else{
            Toast.makeText(getContext(), "未获得有效路径", Toast.LENGTH_LONG).show();
            // A call without arguments tells the page that no folder was chosen.
            evaluateJavascriptInWebView("getApp().onHostSelectRecordingPath()", null);
        }
    }

    public interface HandleBackButtonCallback {
        void onBackButtonHandled(boolean isHandledByH5);
    }

    /**
     * When the page is loaded, the script's JSON result is parsed, and only "true" in any letter
     * case counts as handled; "null" and other values mean the host should handle the back press.
     * While the page is loading, handled is reported as true so the host does nothing.
     */
    public void handleBackButtonPress(HandleBackButtonCallback callback) {
        if (webView.getProgress() == 100) {
            webView.evaluateJavascript("getApp().onHostBackPressed();", result -> callback.onBackButtonHandled(Boolean.parseBoolean(result)));
        } else {
            Toast.makeText(requireContext(), "页面加载中", Toast.LENGTH_SHORT).show();
            callback.onBackButtonHandled(true);
        }
    }

    public interface ActivityCallbacks {
        void h5VersionChanged(String version);
        void updateLauncherBadge(int count);
        void openOneClickLogin();
        void closeOneClickLogin();
        String getPushToken();
    }

    /**
     * Passing null detaches the activity, and every callback-based method then does nothing.
     */
    public void setActivityCallbacks(ActivityCallbacks activityCallbacks) {
        if (activityCallbacks == null){
            activityCallbacksWeakReference = null;
        }
        else{
            activityCallbacksWeakReference = new WeakReference<>(activityCallbacks);
        }
    }

    /**
     * The result arrives in evaluateJavascript's JSON form, where an undefined or null value is
     * the text "null"; that value and empty values are ignored. Other values are passed on as
     * received.
     */
    public void checkH5Update() {
        evaluateJavascriptInWebView("getApp().onHostGetH5Version()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String h5Version) {
                if (h5Version != null && !h5Version.isEmpty() && !h5Version.equals("null") && activityCallbacksWeakReference != null && activityCallbacksWeakReference.get() != null){
                    activityCallbacksWeakReference.get().h5VersionChanged(h5Version);
                }
            }
        });
    }

    public void showOneClickLogin() {
        if (activityCallbacksWeakReference != null && activityCallbacksWeakReference.get() != null){
            activityCallbacksWeakReference.get().openOneClickLogin();
        }
    }

    public void quitOneClickLogin() {
        if (activityCallbacksWeakReference != null && activityCallbacksWeakReference.get() != null){
            activityCallbacksWeakReference.get().closeOneClickLogin();
        }
    }

    /**
     * The signature result comes back through the sign launcher, which sends its path to the page.
     */
    public void startSignActivity() {
        activityResultLauncherSign.launch(null);
    }

    public void changeLauncherBadge(int count) {
        if (activityCallbacksWeakReference != null && activityCallbacksWeakReference.get() != null){
            activityCallbacksWeakReference.get().updateLauncherBadge(count);
        }
    }

    /**
     * Downloads on the caller's thread, so it must not be called on the main thread, where Android
     * forbids network I/O. Only indicator and toast work is posted to the UI thread. With no
     * filename, the last URL segment is used; for example, ".../docs/report.pdf" gives
     * "report.pdf".
     */
    public void shareFile(String url, String filename) {
        FragmentActivity activity = requireActivity();
        activity.runOnUiThread(() -> {
            if (loadingIndicatorSharePreparing == null) {
                loadingIndicatorSharePreparing = new LoadingIndicator(requireContext());
                loadingIndicatorSharePreparing.show();
            }
        });
        String tempFileName = null;
        if (filename == null || filename.isEmpty()){
            String[] parts = url.split("/");
            tempFileName = parts[parts.length - 1];
        }
        else {
            tempFileName = filename;
        }
        File file = new File(requireContext().getCacheDir().getAbsolutePath() + File.separator + tempFileName);
        // Canonical-path containment rejects names such as "../x" that would resolve outside the
        // cache directory.
        if (!isInsideDirectory(requireContext().getCacheDir(), file)) {
            activity.runOnUiThread(() -> Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_LONG).show());
            activity.runOnUiThread(() -> {
                if (loadingIndicatorSharePreparing != null){
                    loadingIndicatorSharePreparing.dismiss();
                    loadingIndicatorSharePreparing = null;
                }
            });
            return;
        }
        file.deleteOnExit();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try{
            inputStream = new URL(url).openStream();
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // The streams are closed and set to null before sharing, so the file is complete when
            // it is shared and the finally block does not close them again.
            inputStream.close();
            inputStream = null;
            outputStream.close();
            outputStream = null;

            ShareUtils.sharePDF(requireContext(), file);
        }
        catch (Exception e){
            e.printStackTrace();
            activity.runOnUiThread(() -> Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_LONG).show());
        }
        finally {
            // The indicator is dismissed on success and on failure alike; the rejected-name path
            // above dismisses it separately.
            activity.runOnUiThread(() -> {
                if (loadingIndicatorSharePreparing != null){
                    loadingIndicatorSharePreparing.dismiss();
                    loadingIndicatorSharePreparing = null;
                }
            });
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The separator is appended so that a sibling such as "/cache2/x" does not match the base
     * "/cache"; the directory itself is also rejected. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public interface HostImageCallbacks {
        void onCanceled();
        void onImagePicked(Uri[] uris);
    }

    /**
     * Runs on the UI thread. A non-null token goes both to preferences and straight into
     * localStorage, and a null token removes the stored value. On API 33+ the notification
     * permission is requested on every call, and the outcome is ignored.
     */
    public void saveUserToken(String token) {
        FragmentActivity activity = requireActivity();
        activity.runOnUiThread(() -> {
            SharedPreferences sharedPreferences = requireContext().getSharedPreferences(requireContext().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (token != null){
                editor.putString(UserTokenSharedPreference, token);
                webView.evaluateJavascript("window.localStorage.setItem('wk-user-token', '" + token + "');", null);
            }
            else {
                editor.remove(UserTokenSharedPreference);
            }
            editor.apply();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(Collections.singletonList(Manifest.permission.POST_NOTIFICATIONS), "推送通知", new PermissionsCallback() {
                    @Override
                    public void onPermissionsGranted() {

                    }

                    @Override
                    public void onPermissionsRefused(String[] permissions) {

                    }
                });
            }
        });
    }

    /**
     * Replaces any pending request; the custom-camera launcher answers the new callback once and
     * then clears it.
     */
    public void launchCamera(boolean isCrop, boolean isWatermark, boolean isCompress, boolean isSave, HostImageCallbacks hostImageCallbacks) {
        this.hostImageCallbacks = hostImageCallbacks;
        ActivityResultContractCustomCamera.Params start = new ActivityResultContractCustomCamera.Params(isCrop, isWatermark, isCompress, isSave);
        activityResultLauncherCustomCamera.launch(start);
    }

    /**
     * maxCount is the launcher input; the answer comes through the custom media picker handler.
     */
    public void launchImagePicker(int maxCount, HostImageCallbacks hostImageCallbacks) {
        this.hostImageCallbacks = hostImageCallbacks;
        activityResultLauncherCustomMediaPicker.launch(maxCount);
    }

    public void showUserAgreement() {
        FragmentActivity activity = requireActivity();
        activity.runOnUiThread(() -> {
            UserAgreementDialog userAgreementDialog = new UserAgreementDialog(
                    requireContext(),
                    "隐私政策",
                    "https://app.example/policy",
                    null);
            userAgreementDialog.show();
        });
    }

    /**
     * Both this and OpenChooseRecordingPath use the same launcher, whose result is always treated
     * as a phone-call recording path.
     */
    public void chooseRecordingPath() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activityResultLauncherChooseRecordingFolderCall.launch(intent);
    }

    @Override
    public void OpenChooseRecordingPath() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        activityResultLauncherChooseRecordingFolderCall.launch(intent);
    }

    @Override
    public void ShowNotification(String title, String content) {
        CustomNotifications.showMessageNotification(getContext(), title, content);
    }

    /**
     * Same flow as shareFile, but try-with-resources closes the streams. ShareUtils.sharePDF runs
     * while they are still open; FileOutputStream is unbuffered, so all written bytes are already
     * in the file.
     */
    @Override
    public void SharePDF(String url, String filename) {
        FragmentActivity activity = requireActivity();
        activity.runOnUiThread(() -> {
            if (loadingIndicatorSharePreparing == null) {
                loadingIndicatorSharePreparing = new LoadingIndicator(requireContext());
                loadingIndicatorSharePreparing.show();
            }
        });
        String tempFileName = null;
        if (filename == null || filename.isEmpty()){
            String[] parts = url.split("/");
            tempFileName = parts[parts.length - 1];
        }
        else {
            tempFileName = filename;
        }
        File file = new File(requireContext().getCacheDir().getAbsolutePath() + File.separator + tempFileName);
        if (!isInsideDirectory(requireContext().getCacheDir(), file)) {
            activity.runOnUiThread(() -> Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_LONG).show());
            activity.runOnUiThread(() -> {
                if (loadingIndicatorSharePreparing != null){
                    loadingIndicatorSharePreparing.dismiss();
                    loadingIndicatorSharePreparing = null;
                }
            });
            return;
        }
        file.deleteOnExit();
        try (InputStream inputStream = new URL(url).openStream();
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            ShareUtils.sharePDF(requireContext(), file);
        }
        catch (Exception e){
            e.printStackTrace();
            activity.runOnUiThread(() -> Toast.makeText(requireContext(), "分享失败", Toast.LENGTH_LONG).show());
        }
        finally {
            activity.runOnUiThread(() -> {
                if (loadingIndicatorSharePreparing != null){
                    loadingIndicatorSharePreparing.dismiss();
                    loadingIndicatorSharePreparing = null;
                }
            });
        }
    }

    @Override
    public void OpenChooseSystemRecorderRecordingPath() {

    }

    @Override
    public void oneClickLoginInitResult(boolean isSuccess) {
        // The boolean is written as a JavaScript literal, and the call is queued if the page is
        // not ready.
        evaluateJavascriptInWebView("getApp().callBackClickLogin(" + (isSuccess? "true" : "false") + ")", null);
    }

    /**
     * The indicator is attached to the current activity and stays until oneClickLoginFail or
     * oneClickLoginClosed dismisses it.
     */
    @Override
    public void oneClickLoginSuccess(String token) {
        if (loadingIndicatorOneClickLogin == null){
            loadingIndicatorOneClickLogin = new LoadingIndicator(CommunityAssistantApplication.getCurrentActivity());
            loadingIndicatorOneClickLogin.show();
        }
        webView.evaluateJavascript("getApp().onHostChangeLoginMethod(1, '" + token + "')", null);
    }

    /**
     * Dismisses the indicator, shows the failure code, and switches the page to login method 4.
     */
    @Override
    public void oneClickLoginFail(String code) {
        if (loadingIndicatorOneClickLogin != null){
            loadingIndicatorOneClickLogin.dismiss();
            loadingIndicatorOneClickLogin = null;
        }
        Toast.makeText(getContext(), code + "一键登录失败", Toast.LENGTH_LONG).show();
        webView.evaluateJavascript("getApp().onHostChangeLoginMethod(4)", null);
    }

    /**
     * Closes the login UI, then finishes the host activity with RESULT_OK.
     */
    @Override
    public void oneClickLoginBackPress() {
        if (activityCallbacksWeakReference != null && activityCallbacksWeakReference.get() != null){
            activityCallbacksWeakReference.get().closeOneClickLogin();
        }
        FragmentActivity activity = getActivity();
        if (activity != null){
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public void oneClickLoginMethodChange(int result) {
        // The integer is passed to the page unchanged.
        webView.evaluateJavascript("getApp().onHostChangeLoginMethod(" + result + ")", null);
    }

    @Override
    public void oneClickLoginClosed() {
        if (loadingIndicatorOneClickLogin != null){
            loadingIndicatorOneClickLogin.dismiss();
            loadingIndicatorOneClickLogin = null;
        }
    }
}
