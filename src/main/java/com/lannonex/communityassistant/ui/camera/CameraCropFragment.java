/*
 * Shows the picture handed over by CameraActivity and, when cropping is enabled, lets the user
 * pick a region. On confirm it passes either the cropped bitmap or the whole picture to the
 * callback. The owner must call setBitmapSource and setCallbacks before the fragment is shown. The
 * crop flag travels in the fragment arguments, while the bitmap and callbacks live only in fields.
 */
package com.lannonex.communityassistant.ui.camera;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.lannonex.communityassistant.databinding.CameraFragmentCropBinding;

public class CameraCropFragment extends Fragment {
    private boolean cropEnabled;
    private CameraCropViewModel mViewModel;
    private CameraFragmentCropBinding viewBinding;
    private Bitmap bitmapSource;
    private Callbacks callbacks;

    public static CameraCropFragment newInstance(boolean crop) {
        return new CameraCropFragment(crop);
    }

    /**
     * Empty constructor the system uses when it recreates the fragment; the crop flag then comes
     * from the saved arguments.
     */
    public CameraCropFragment() {
    }

    public CameraCropFragment(boolean crop) {
        // Kept in the arguments, which the system hands to the fragment it recreates.
        Bundle arguments = new Bundle();
        arguments.putBoolean(CameraActivity.EXTRA_CAMERA_CROP, crop);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        viewBinding = CameraFragmentCropBinding.inflate(inflater, container, false);
        return viewBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewModel = new ViewModelProvider(CameraCropFragment.this).get(CameraCropViewModel.class);
        // With cropping off, the crop overlay and reset button are hidden and confirm passes the
        // picture unchanged.
        cropEnabled = requireArguments().getBoolean(CameraActivity.EXTRA_CAMERA_CROP);
        viewBinding.cameraCropView.setVisibility(cropEnabled ? View.VISIBLE : View.GONE);
        viewBinding.cameraBtnReset.setVisibility(cropEnabled ? View.VISIBLE : View.GONE);
        // Cancel returns to the shot screen; with no callbacks set, neither cancel nor confirm
        // does anything.
        viewBinding.cameraBtnCancel.setOnClickListener(v -> {
            if (callbacks != null) {
                callbacks.toShot();
            }
        });
        viewBinding.cameraBtnConfirm.setOnClickListener(v -> {
            if (callbacks != null) {
                if (cropEnabled) {
                    // The crop view is given the bitmap's own size in onResume, so this rect is
                    // used as bitmap pixels. Its right and bottom hold the crop's width and height.
                    RectF rect = viewBinding.cameraCropView.getCroppedRect();
                    // The region must lie inside the bitmap or createBitmap throws. For a
                    // 4000x3000 picture, left 100, top 200, right 1000 and bottom 800 give a
                    // 1000x800 copy starting at (100, 200).
                    Bitmap bitmapCropped = Bitmap.createBitmap(bitmapSource, (int) rect.left, (int) rect.top,
                            (int) rect.right, (int) rect.bottom);
                    callbacks.onConfirm(bitmapCropped);
                } else {
                    callbacks.onConfirm(bitmapSource);
                }
            }
        });
        viewBinding.cameraBtnReset.setOnClickListener(v -> {
            viewBinding.cameraCropView.resetRect();
        });
    }

    /**
     * Runs on each resume, so returning from the background reloads the image. bitmapSource must
     * already be set, since its width and height size the crop view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Glide.with(this).load(bitmapSource).into(viewBinding.cameraCropImageSource);
        viewBinding.cameraCropView.setImageSize(bitmapSource.getWidth(), bitmapSource.getHeight());
    }

    public void setBitmapSource(Bitmap bitmapSource) {
        this.bitmapSource = bitmapSource;
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public interface Callbacks {
        void toShot();

        void onConfirm(Bitmap bitmap);
    }

}
