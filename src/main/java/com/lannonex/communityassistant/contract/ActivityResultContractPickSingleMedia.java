/*
 * Launches MediaPickerActivity limited to images and to a caller-given maximum count, then reads
 * the chosen Uris back from the result Intent.
 */
package com.lannonex.communityassistant.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannonex.communityassistant.ui.mediapicker.MediaItem;
import com.lannonex.communityassistant.ui.mediapicker.MediaPicker;
import com.lannonex.communityassistant.ui.mediapicker.MediaPickerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择器：输入最多可选的张数，返回选中图片的 Uri，取消时为空列表
 */
public class ActivityResultContractPickSingleMedia extends ActivityResultContract<Integer, List<Uri>> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Integer maxCount) {
        Intent intent = new Intent(context, MediaPickerActivity.class);
        // The count and the image-only type travel together as one MediaPicker.Config extra under
        // KEY_CONFIG.
        intent.putExtra(MediaPickerActivity.KEY_CONFIG, new MediaPicker.Config(maxCount, MediaItem.MediaType.Image));
        return intent;
    }

    @Override
    public List<Uri> parseResult(int resultCode, @Nullable Intent intent) {
        // A cancelled or failed pick yields a fresh empty list rather than null, so callers can
        // loop over the result directly.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return new ArrayList<>();
        }
        return intent.getParcelableArrayListExtra(MediaPickerActivity.SELECTED_ITEMS);
    }
}
