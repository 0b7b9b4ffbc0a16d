/*
 * Opens SignActivity without input and returns the Uri that activity puts into its result Intent
 * under the key "uri".
 */
package com.lannonex.communityassistant.contract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lannonex.communityassistant.ui.sign.SignActivity;

/**
 * 签名板：返回签名图片的 Uri，取消时为 null
 */
public class ActivityResultContractSign extends ActivityResultContract<Void, Uri> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Void input) {
        return new Intent(context, SignActivity.class);
    }

    @Override
    public Uri parseResult(int resultCode, @Nullable Intent intent) {
        // The result code is not checked. Any returned Intent is read, and only a missing Intent
        // gives null here.
        if (intent == null) {
            return null;
        }
        return intent.getParcelableExtra("uri");
    }
}
