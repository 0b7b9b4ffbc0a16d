/*
 * Fragment base that checks and requests runtime permissions and reports the outcome through one
 * callback. requestPermissions moves to the main thread, calls back at once if all are granted,
 * and otherwise shows the purpose and launches the system request. The launcher's result handler
 * then splits the requested permissions into granted and refused.
 */
package com.lannonex.communityassistant.ui.base;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请：可在任意线程调用，结果在主线程回调
 */
public class BaseFragment extends Fragment {
    /**
     * Only one request is tracked at a time. A second call before the result arrives replaces this
     * callback, and the first caller never hears back.
     */
    private PermissionsCallback pendingPermissionsCallback;
    /**
     * The permissions actually asked for, kept so the result is judged against them and not
     * against whatever the result map contains.
     */
    private String[] pendingPermissions;

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<String[]> permissionsLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
        PermissionsCallback callback = pendingPermissionsCallback;
        pendingPermissionsCallback = null;
        if (callback == null) {
            return;
        }
        // 请求被取消时结果为空，未得到授权的都算拒绝
        List<String> refused = new ArrayList<>();
        // With missing {CAMERA, RECORD_AUDIO} and a result granting only CAMERA, refused becomes
        // {RECORD_AUDIO}, and onPermissionsRefused gets that one-element array.
        for (String permission : pendingPermissions) {
            if (!Boolean.TRUE.equals(result.get(permission))) {
                refused.add(permission);
            }
        }
        if (refused.isEmpty()) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsRefused(refused.toArray(new String[0]));
        }
    });

    public interface PermissionsCallback {
        void onPermissionsGranted();

        void onPermissionsRefused(String[] permissions);
    }

    /**
     * 已有全部权限时直接回调，否则说明用途后向用户申请
     *
     * @param purpose 权限的用途，如“拍照”
     */
    public void requestPermissions(List<String> permissions, String purpose, PermissionsCallback callback) {
        // Posting to the main looper lets this be called from a WebView bridge thread and makes
        // the callback always run on the main thread. requireContext throws if the fragment is
        // detached by the time the post runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // An empty permission list also lands here and counts as granted.
            if (missing.isEmpty()) {
                callback.onPermissionsGranted();
                return;
            }
            Toast.makeText(requireContext(), "需要您授予权限用于：" + purpose, Toast.LENGTH_LONG).show();
            // Stored right before launch so the result handler finds the matching callback and
            // permission list.
            pendingPermissionsCallback = callback;
            pendingPermissions = missing.toArray(new String[0]);
            permissionsLauncher.launch(pendingPermissions);
        });
    }
}
