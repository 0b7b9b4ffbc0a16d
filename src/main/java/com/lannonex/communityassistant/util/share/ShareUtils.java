/*
 * Shares a file as application/pdf through the system chooser, passing a FileProvider content URI
 * instead of a file path.
 */
package com.lannonex.communityassistant.util.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lannonex.communityassistant.BuildConfig;

import java.io.File;

public class ShareUtils {

    /**
     * 通过系统分享面板分享 PDF 文件
     */
    public static void sharePDF(Context context, File file) {
        // The file must lie under a path configured for the BuildConfig.FILEPROVIDER authority,
        // otherwise FileProvider throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, BuildConfig.FILEPROVIDER, file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the URI; NEW_TASK on the chooser lets a non-Activity context
        // start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享文件");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
