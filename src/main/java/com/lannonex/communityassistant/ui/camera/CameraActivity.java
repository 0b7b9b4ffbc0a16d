/*
 * Hosts a two-step camera flow, a shooting screen then a confirm or crop screen, and turns the
 * confirmed picture into a cached image Uri returned to the caller. Four boolean intent extras
 * choose which processing steps run. Each step is a CameraViewModel call whose LiveData result is
 * observed here; the observer either shows the error as a toast or hands the bitmap to the next
 * chosen step. The steps run in a fixed order: watermark, album save, compress, then saving to the
 * cache directory, whose Uri ends the activity. Both fragments are created in each onCreate and
 * swapped in one container through their callbacks.
 */
package com.lannonex.communityassistant.ui.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lannonex.communityassistant.R;
import com.lannonex.communityassistant.data.model.general.LiveDataResult;
import com.lannonex.communityassistant.databinding.CameraActivityBinding;
import com.lannonex.communityassistant.ui.general.LoadingIndicator;

public class CameraActivity extends AppCompatActivity {
    /**
     * Intent extras read once in onCreate, each false when absent, so a caller passing none gets
     * the shot-and-confirm flow with the picture saved straight to the cache directory.
     * CameraCropFragment also uses the crop key for its own argument.
     */
    public static final String EXTRA_CAMERA_CROP = "extra_camera_crop";
    public static final String EXTRA_CAMERA_WATERMARK = "extra_camera_watermark";
    public static final String EXTRA_CAMERA_COMPRESS = "extra_camera_compress";
    public static final String EXTRA_CAMERA_SAVE = "extra_camera_save";//直接保存到album
    private CameraViewModel viewModel;
    private CameraActivityBinding viewBinding;
    private CameraShotFragment cameraShotFragment;
    private CameraCropFragment cameraCropFragment;
    private LoadingIndicator loadingIndicator;

    /**
     * Copies of the extras; the observers and the crop confirm callback read them to pick the next
     * step.
     */
    private boolean crop;
    private boolean watermark;
    private boolean compress;
    private boolean save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewBinding = CameraActivityBinding.inflate(getLayoutInflater());
        setContentView(viewBinding.getRoot());
        viewModel = new ViewModelProvider(CameraActivity.this).get(CameraViewModel.class);
        final Intent intent = getIntent();
        crop = intent.getBooleanExtra(EXTRA_CAMERA_CROP, false);
        watermark = intent.getBooleanExtra(EXTRA_CAMERA_WATERMARK, false);
        compress = intent.getBooleanExtra(EXTRA_CAMERA_COMPRESS, false);
        save = intent.getBooleanExtra(EXTRA_CAMERA_SAVE, false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Lets the layout draw under the system bars, which are then hidden and shown only briefly
        // on a swipe, giving a full-screen camera view.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), viewBinding.cameraFragmentContainer);
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // Shows one LoadingIndicator while the view model reports loading. It is created on demand
        // and dropped after dismissal, so a later load builds a fresh one, and a false with no
        // indicator showing does nothing.
        viewModel.getMutableLiveDataIsLoading().observe(CameraActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                runOnUiThread(() -> {
                    if (isLoading) {
                        if (loadingIndicator == null) {
                            loadingIndicator = new LoadingIndicator(CameraActivity.this);
                        }
                        loadingIndicator.show();
                    } else {
                        if (loadingIndicator != null) {
                            loadingIndicator.dismiss();
                            loadingIndicator = null;
                        }
                    }
                });

            }
        });
        // Watermark result: the next step is album save, else compress, else cache. An error shows
        // a toast and stops the chain, leaving the activity open so the user can retry or back
        // out.
        viewModel.getMutableLiveDataWatermarkImage().observe(CameraActivity.this, new Observer<LiveDataResult<Bitmap>>() {
            @Override
            public void onChanged(LiveDataResult<Bitmap> bitmapLiveDataResult) {
                if (bitmapLiveDataResult.getError() != null) {
                    Toast.makeText(CameraActivity.this, bitmapLiveDataResult.getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap result = bitmapLiveDataResult.getData();
                    if (save) {
                        viewModel.saveImageToAlbum(CameraActivity.this, result);
                    } else if (compress) {
                        viewModel.compressImage(result);
                    } else {
                        viewModel.saveImageToCacheDir(CameraActivity.this, result);
                    }
                }
            }
        });
        // Album result continues with compress when asked, otherwise goes straight to the cache
        // directory.
        viewModel.getMutableLiveDataAlbumImage().observe(CameraActivity.this, new Observer<LiveDataResult<Bitmap>>() {
            @Override
            public void onChanged(LiveDataResult<Bitmap> bitmapLiveDataResult) {
                if (bitmapLiveDataResult.getError() != null) {
                    Toast.makeText(CameraActivity.this, bitmapLiveDataResult.getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap result = bitmapLiveDataResult.getData();
                    if (compress) {
                        viewModel.compressImage(result);
                    } else {
                        viewModel.saveImageToCacheDir(CameraActivity.this, result);
                    }
                }
            }
        });
        // Compression is the last processing step, so its result always goes to the cache
        // directory.
        viewModel.getMutableLiveDataCompressImage().observe(CameraActivity.this, new Observer<LiveDataResult<Bitmap>>() {
            @Override
            public void onChanged(LiveDataResult<Bitmap> bitmapLiveDataResult) {
                if (bitmapLiveDataResult.getError() != null) {
                    Toast.makeText(CameraActivity.this, bitmapLiveDataResult.getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Bitmap result = bitmapLiveDataResult.getData();
                    viewModel.saveImageToCacheDir(CameraActivity.this, result);
                }
            }
        });
        // Caching ends every successful chain, and its Uri becomes the result data. For example,
        // with watermark and compress set and save unset, a confirmed picture goes through
        // watermarkImage, compressImage and saveImageToCacheDir, then finishes with the cached
        // Uri.
        viewModel.getMutableLiveDataCacheUri().observe(CameraActivity.this, new Observer<LiveDataResult<Uri>>() {
            @Override
            public void onChanged(LiveDataResult<Uri> uriLiveDataResult) {
                if (uriLiveDataResult.getError() != null) {
                    Toast.makeText(CameraActivity.this, uriLiveDataResult.getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Uri result = uriLiveDataResult.getData();
                    finishWithData(result);
                }
            }
        });
        cameraShotFragment = CameraShotFragment.newInstance();
        cameraCropFragment = CameraCropFragment.newInstance(crop);
        // The shot screen hands over its picture. The crop fragment must receive the bitmap before
        // it is added, because its onResume reads that bitmap; removing the shot fragment while
        // adding the crop one keeps a single screen in the container.
        cameraShotFragment.setCallbacks(new CameraShotFragment.Callbacks() {
            @Override
            public void toCrop(Bitmap bitmap) {
                cameraCropFragment.setBitmapSource(bitmap);
                getSupportFragmentManager().beginTransaction().remove(cameraShotFragment)
                        .add(R.id.camera_fragment_container, cameraCropFragment, null).commit();
            }

            @Override
            public void onCancel() {
                finishWithData(null);
            }
        });
        cameraCropFragment.setCallbacks(new CameraCropFragment.Callbacks() {

            @Override
            public void toShot() {
                // Going back to shooting reuses the same shot fragment instance, so the callbacks
                // set above stay attached.
                getSupportFragmentManager().beginTransaction().remove(cameraCropFragment)
                        .add(R.id.camera_fragment_container, cameraShotFragment, null).commit();
            }

            @Override
            public void onConfirm(Bitmap bitmap) {
                // Entry point of the processing chain: the first enabled step of watermark, album
                // save and compress runs, and with none enabled the picture is cached at once.
                if (watermark) {
                    viewModel.watermarkImage(CameraActivity.this, bitmap);
                } else if (save) {
                    viewModel.saveImageToAlbum(CameraActivity.this, bitmap);
                } else if (compress) {
                    viewModel.compressImage(bitmap);
                } else {
                    viewModel.saveImageToCacheDir(CameraActivity.this, bitmap);
                }
            }
        });
        // Replacing drops the fragments restored after a recreation: they have no callbacks, and
        // the crop step no picture.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.camera_fragment_container, cameraShotFragment, null).commit();
    }

    /**
     * Back finishes the same way as cancelling the shot screen.
     */
    @Override
    public void onBackPressed() {
        finishWithData(null);
    }

    /**
     * Always reports RESULT_OK, so a cancel or back press is told apart from a finished picture
     * only by a null data Uri.
     */
    private void finishWithData(Uri data) {
        final Intent intent = new Intent();
        intent.setData(data);
        setResult(RESULT_OK, intent);
        finish();
    }
}
