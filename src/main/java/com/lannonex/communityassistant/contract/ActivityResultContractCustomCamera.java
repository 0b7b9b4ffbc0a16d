/*
 * Launches the in-app CameraActivity with four on/off options and turns its result into the Uri of
 * the captured image. A caller builds Params, the launcher passes it to createIntent, and
 * parseResult reads the Uri from the data of the returned Intent.
 */
package com.lannonex.communityassistant.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannonex.communityassistant.ui.camera.CameraActivity;

/**
 * 自定义相机：返回缓存目录中图片的 Uri，取消时为 null
 */
public class ActivityResultContractCustomCamera extends ActivityResultContract<ActivityResultContractCustomCamera.Params, Uri> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Params input) {
        // Each flag goes into its own extra for CameraActivity to read. input must not be null, or
        // reading its fields throws.
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(CameraActivity.EXTRA_CAMERA_CROP, input.crop);
        intent.putExtra(CameraActivity.EXTRA_CAMERA_WATERMARK, input.watermark);
        intent.putExtra(CameraActivity.EXTRA_CAMERA_COMPRESS, input.compress);
        intent.putExtra(CameraActivity.EXTRA_CAMERA_SAVE, input.save);
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        // Both a non-OK result code and a missing Intent count as a cancel. An OK result without
        // data also yields null through getData.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getData();
    }

    /**
     * Immutable option set, read only by createIntent in this class through direct private field
     * access.
     */
    public static class Params {
        private final boolean crop;
        private final boolean watermark;
        private final boolean compress;
        private final boolean save;

        public Params(boolean crop, boolean watermark, boolean compress, boolean save) {
            this.crop = crop;
            this.watermark = watermark;
            this.compress = compress;
            this.save = save;
        }
    }
}
