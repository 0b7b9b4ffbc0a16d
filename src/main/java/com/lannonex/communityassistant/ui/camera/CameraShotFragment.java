/*
 * Shows a CameraX preview, lets the user switch between back and front lenses, and captures one
 * still photo that is decoded, rotated (and mirrored for the front lens) and handed to the host
 * through Callbacks.toCrop. Camera setup runs from onResume via initCamera, which fetches the
 * ProcessCameraProvider asynchronously and then calls bindPreview; onPause and onDestroyView
 * unbind everything, so each resume binds afresh. An OrientationEventListener feeds
 * handleDeviceRotation, which debounces the device angle into currentScreenOrientation, and the
 * capture callback reads that field to pick the rotation applied to the photo. The camera fields
 * are shared by these methods and stay null until the first bind finishes.
 */
package com.lannonex.communityassistant.ui.camera;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.lannonex.communityassistant.databinding.CameraFragmentShotBinding;
import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;

public class CameraShotFragment extends Fragment {
    
    private CameraShotViewModel mViewModel;
    
    // 界面布局
    private CameraFragmentShotBinding viewBinding;
    
    // CameraX组件
    PreviewView previewView;
    /**
     * Holds a CameraSelector lens constant; initCamera sets it before the first bind and the
     * switch button toggles it between back and front.
     */
    int cameraLensFacing;
    Camera camera;
    ProcessCameraProvider cameraProvider;
    /**
     * Rebuilt on each bindPreview and null until a camera has been bound, which the shot button
     * checks before capturing.
     */
    ImageCapture imageCapture;
    ImageAnalysis imageAnalysis;
    /**
     * Rebuilt on each bind; its surface provider is cleared wherever the camera is unbound, so the
     * PreviewView is detached as well.
     */
    Preview preview;
    ListenableFuture<ProcessCameraProvider> cameraProviderListenableFuture;
    
    // 监听屏幕旋转方向，取在一段时间内方向不变的方向作为当前屏幕方向，避免波动
    private OrientationEventListener orientationEventListener;
    /**
     * Latest orientation derived from the sensor; it may change rapidly and is copied into
     * currentScreenOrientation only after staying unchanged for detectingDuration.
     */
    private int detectingScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Debounced orientation read when a photo is captured; stays portrait until the first stable
     * reading.
     */
    private int currentScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private int detectingDuration = 250; // ms
    /**
     * Created in onViewCreated with the no-argument constructor, so its delayed tasks run on the
     * main thread, the same thread that reads currentScreenOrientation in the capture callback.
     */
    Handler handlerApplyCurrentScreenOrientation; // 将检出的屏幕方向应用为当前屏幕方向的定时任务
    
    public static CameraShotFragment newInstance() {
        return new CameraShotFragment();
    }
    
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewBinding = CameraFragmentShotBinding.inflate(inflater, container, false);
        return viewBinding.getRoot();
    }
    
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(CameraShotViewModel.class);
        // 预览视图
        previewView = viewBinding.preview;
        // 初始化各个按钮的点击事件
        viewBinding.cameraBtnClose.setOnClickListener(v -> {
            // With no callbacks set, the close button does nothing.
            if (callbacks != null) callbacks.onCancel();
        });
        viewBinding.cameraBtnSwitch.setOnClickListener(v -> {
            if (cameraProvider != null) {
                // Stays disabled until bindPreview finishes and re-enables it, so taps during a
                // rebind cannot start another one.
                v.setEnabled(false);
                cameraLensFacing = cameraLensFacing == CameraSelector.LENS_FACING_BACK ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
                // 重新绑定摄像机
                bindPreview(cameraProvider);
            }
        });
        viewBinding.cameraBtnShot.setOnClickListener(v -> {
            // Nothing to shoot with before the camera is bound, or with no camera at all.
            if (imageCapture == null) return;
            // 禁用交互
            viewBinding.cameraBtnShot.setVisibility(View.GONE);
            viewBinding.cameraProgressShot.setVisibility(View.VISIBLE);
            
            // The main executor runs the callback on the main thread, so the view binding and
            // fields can be touched directly inside it.
            imageCapture.takePicture(
                    ContextCompat.getMainExecutor(requireContext()),
                    new ImageCapture.OnImageCapturedCallback() {
                        @Override
                        public void onCaptureSuccess(@NonNull ImageProxy image) {
                            super.onCaptureSuccess(image);
                            // 从ImageProxy获取Bitmap
                            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                            // Copies the first plane's remaining bytes and decodes them as a
                            // compressed image; decodeByteArray returns null if they cannot be
                            // decoded, and the rotate and flip helpers then pass null on to
                            // toCrop.
                            byte[] bytes = new byte[buffer.remaining()];
                            buffer.get(bytes);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
                            // 判断callback
                            if (callbacks != null) {
                                // 关闭camera
                                cameraProvider.unbindAll();
                                // Unbinding before handing off stops preview and capture while the
                                // host takes over; the camera is bound again only by the next
                                // initCamera or a lens switch.
                                preview.setSurfaceProvider(null);
                                Bitmap bp;
                                // Example: with getRotationDegrees() 270 and the device held in
                                // landscape (90), a front photo is rotated by 270 - 90 = 180 and
                                // then mirrored, while a back photo with the same values is
                                // rotated by 270 + 90 = 360.
                                if (cameraLensFacing == CameraSelector.LENS_FACING_FRONT) {
                                    // 前置摄像机：按屏幕方向反向修正旋转角度，再水平翻转，保持和预览一致
                                    bp = flipBitmapHorizontal(rotateBitmap(bitmap, image.getImageInfo().getRotationDegrees() - getScreenDegreeByOrientation(currentScreenOrientation)));
                                } else {
                                    // 后置摄像机不用翻转
                                    // 直接旋转照片到正确的方向即可
                                    bp = rotateBitmap(bitmap, image.getImageInfo().getRotationDegrees() + getScreenDegreeByOrientation(currentScreenOrientation));
                                }
                                callbacks.toCrop(bp);
                            }
                            // Closing the ImageProxy releases its buffer; it runs whether or not
                            // callbacks are set, after the bytes were already copied out.
                            image.close();
                            viewBinding.cameraBtnShot.setVisibility(View.VISIBLE);
                            viewBinding.cameraProgressShot.setVisibility(View.GONE);
                        }
                        
                        @Override
                        public void onError(@NonNull ImageCaptureException exception) {
                            super.onError(exception);
                            // On failure only the buttons are restored; the camera stays bound so
                            // the user can shoot again.
                            viewBinding.cameraBtnShot.setVisibility(View.VISIBLE);
                            viewBinding.cameraProgressShot.setVisibility(View.GONE);
                        }
                    }
            );
            
        });
        
        // The listener reports raw device angles in degrees; handleDeviceRotation reduces them to
        // one of four orientations.
        orientationEventListener = new OrientationEventListener(requireContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                handleDeviceRotation(orientation);
            }
        };
        orientationEventListener.enable();
        handlerApplyCurrentScreenOrientation = new Handler();
    }
    
    @Override
    public void onDestroyView() {
        // Disabling here pairs with the enable in onViewCreated, so sensor events stop once the
        // view is gone.
        orientationEventListener.disable();
        // 关闭camera
        if (preview != null) preview.setSurfaceProvider(null);
        if (cameraProvider != null) cameraProvider.unbindAll();
        
        super.onDestroyView();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // 取消绑定手机界面组件以省电
        if (preview != null) preview.setSurfaceProvider(null);
        if (cameraProvider != null) cameraProvider.unbindAll();
    }
    
    @Override
    public void onResume() {
        // initCamera is posted through previewView so it runs once the view is attached;
        // bindPreview reads previewView.getDisplay(), which is null for a detached view.
        super.onResume();
        // 重新绑定手机界面组件
        previewView.post(this::initCamera);
    }
    
    /**
     * Requests the process-wide provider on every call; the listener then picks a lens and binds.
     * Because it resets cameraLensFacing to back whenever a back camera exists, a switch to the
     * front lens does not survive a pause and resume.
     */
    private void initCamera() {
        // 创建CameraProvider
        cameraProviderListenableFuture = ProcessCameraProvider.getInstance(requireContext());
        // 向CameraProvider添加监听器，获取完毕后调用结果
        cameraProviderListenableFuture.addListener(new Runnable() {
            @Override
            public void run() {
                // Any exception from get() or from binding is printed and not rethrown.
                try {
                    // 获取CameraProvider
                    cameraProvider = cameraProviderListenableFuture.get();
                    // 如果同时拥有前后置，则显示切换按钮
                    viewBinding.cameraBtnSwitch.setVisibility(isFrontCameraEnable() && isBackCameraEnable() ? View.VISIBLE : View.INVISIBLE);
                    // 默认拍摄后置，没有后置则拍前置
                    if (isBackCameraEnable()) cameraLensFacing = CameraSelector.LENS_FACING_BACK;
                    else if (isFrontCameraEnable()) cameraLensFacing = CameraSelector.LENS_FACING_FRONT;
                    else return; // 啥摄像都没有还绑个锤子
                    // 绑定相机
                    bindPreview(cameraProvider);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ContextCompat.getMainExecutor(requireContext()));
    }
    
    /**
     * Unbinds everything first so only one preview and capture pair is bound at a time, then
     * builds fresh use cases for cameraLensFacing. Requires a ready provider and a previewView
     * attached to a display. The display rotation at bind time becomes the capture target
     * rotation, which shapes the rotation degrees reported with each image.
     */
    void bindPreview(ProcessCameraProvider cameraProvider) {
        // 解绑已绑定的组件
        cameraProvider.unbindAll();
        // 重新创建预览组件
        preview = new Preview.Builder().build();
        
        int rotation = previewView.getDisplay().getRotation();
        
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(cameraLensFacing)
                .build();
        
        // Asks for a 3000×4000 target resolution, which CameraX treats as a preference and matches
        // to the closest supported size; minimize-latency mode favours capture speed.
        imageCapture = new ImageCapture.Builder()
                .setTargetResolution(new Size(3000, 4000))
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetRotation(rotation)
                .build();
        // 绑定
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture);
        // 设置预览输出到区域
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // 绑定完毕允许切换摄像机
        viewBinding.cameraBtnSwitch.setEnabled(true);
    }
    
    /**
     * Returns false when the provider is not ready or camera info cannot be read, so a failed
     * query hides the switch button instead of throwing.
     */
    private boolean isFrontCameraEnable() {
        if (cameraProvider != null) {
            try {
                return cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
            } catch (CameraInfoUnavailableException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Same checks as isFrontCameraEnable, for the default back camera.
     */
    private boolean isBackCameraEnable() {
        if (cameraProvider != null) {
            try {
                return cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
            } catch (CameraInfoUnavailableException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Returns a new bitmap turned by rotate degrees, negative values turning the other way; 90 or
     * 270 swaps width and height, e.g. 3000×4000 becomes 4000×3000. Null input gives null.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
    
    /**
     * Mirrors the bitmap left to right by scaling x by -1; createBitmap shifts the mirrored result
     * back into positive coordinates, so the size is unchanged. Null input gives null.
     */
    private static Bitmap flipBitmapHorizontal(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }
    
    /**
     * Negative readings (the listener's unknown orientation, e.g. device lying flat) are ignored.
     * Angles between 45 and 135 map to landscape, 135 to 225 to reverse portrait, 225 to 315 to
     * reverse landscape, and the rest to portrait. Example: readings 100 then 110 both give
     * landscape, so the second returns early and the pending 250 ms task keeps running; a reading
     * of 200 cancels it and starts a new timer for reverse portrait.
     */
    private void handleDeviceRotation(int rawOrientation) {
        if (rawOrientation < 0) return;
        
        int screenOrientation;
        
        if (rawOrientation > 45 && rawOrientation < 135)
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        else if (rawOrientation > 135 && rawOrientation < 225)
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        else if (rawOrientation > 225 && rawOrientation < 315)
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        else screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        
        // 如果角度无变化，不需要更新为当前屏幕方向，也不要更新定时任务
        if (screenOrientation == detectingScreenOrientation) return;
        // 角度变化，立即更新目标屏幕方向，废弃之前的定时任务
        detectingScreenOrientation = screenOrientation;
        // Passing null removes every pending task on this handler, so at most one apply task waits
        // at a time.
        handlerApplyCurrentScreenOrientation.removeCallbacksAndMessages(null);
        // detectingDuration毫秒不发生变化，就把当前屏幕方向应用到真实值
        handlerApplyCurrentScreenOrientation.postDelayed(new Runnable() {
            @Override
            public void run() {
                currentScreenOrientation = detectingScreenOrientation;
            }
        }, detectingDuration);
    }
    
    /**
     * Maps an orientation constant to the degrees added (back lens) or subtracted (front lens) in
     * the capture rotation; any other value counts as 0.
     */
    private int getScreenDegreeByOrientation(int screenOrientation) {
        switch (screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                return 0;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                return 90;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return 270;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return 180;
            default:
                return 0;
        }
    }
    
    /**
     * Set by the host through setCallbacks; while null, closing does nothing and a captured photo
     * is dropped after decoding, with the camera left bound.
     */
    private Callbacks callbacks;
    
    /**
     * Host hooks: onCancel for the close button, and toCrop with the corrected photo, which is
     * null if decoding failed.
     */
    interface Callbacks {
        void onCancel();
        
        void toCrop(Bitmap bitmap);
    }
    
    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
