/*
 * Asks the system camera app to write a photo into a new file in the app cache directory. It
 * returns that file's content Uri when the camera reports success.
 */
package com.lannonex.communityassistant.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.lannonex.communityassistant.BuildConfig;

import java.io.File;

/**
 * 系统相机拍照：照片写入新的缓存文件，返回它的 Uri，取消时为 null
 */
public class ActivityResultContractTakePhoto extends ActivityResultContract<Void, Uri> {
    /**
     * Set by createIntent and read back by parseResult, so both calls must go through the same
     * contract instance. The camera app does not send the Uri back itself.
     */
    private Uri photoUri;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        // The name is the current time in milliseconds plus .jpg, so each capture gets its own
        // file.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        photoUri = FileProvider.getUriForFile(context, BuildConfig.FILEPROVIDER, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The grant flags let the camera app open and write the FileProvider Uri, which it has no
        // access to otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        return resultCode == Activity.RESULT_OK ? photoUri : null;
    }
}
