/*
 * Hosts the signature pad and ties its buttons to SignView: Delete clears every stroke, Undo and
 * Redo step through stroke history, and Save crops the drawing and writes it as a PNG in the app
 * cache directory. Save returns the file Uri under the extra "uri". Both Save and Cancel finish
 * with RESULT_OK, and Cancel sets no intent, so its result carries no data.
 */
package com.lannonex.communityassistant.ui.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.lannonex.communityassistant.CommunityAssistantApplication;
import com.lannonex.communityassistant.databinding.ActivitySignBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignActivity extends AppCompatActivity {

    private ActivitySignBinding viewBinding;
    private SignView signView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewBinding = ActivitySignBinding.inflate(getLayoutInflater());
        // Window features must be requested before setContentView, so this sits between inflating
        // and setting the content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(viewBinding.getRoot());
        signView = viewBinding.signView;

        // This fires once on registration, so Delete and Save start disabled on an empty pad.
        // Afterwards Delete stays enabled while anything can be undone or redone, and Save only
        // while a kept stroke exists (getBitMap needs one).
        viewBinding.signView.setUndoRedoStatusChangeCallback(new SignView.UndoRedoStatusChangeCallback() {
            @Override
            public void onUndoRedoStatusChanged(boolean couldUndo, boolean couldRedo) {
                boolean enabled = couldUndo || couldRedo;
                viewBinding.btnDelete.setEnabled(enabled);
                viewBinding.btnSave.setEnabled(couldUndo);
            }
        });

        viewBinding.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.clear();
            }
        });

        viewBinding.btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.undo();
            }
        });

        viewBinding.btnRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.redo();
            }
        });

        viewBinding.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save is enabled only while a kept stroke exists, which getBitMap needs to
                // produce a crop.
                Bitmap bitMap = viewBinding.signView.getBitMap();

                String basePath = CommunityAssistantApplication.getInstance().getApplicationContext().getCacheDir().getAbsolutePath();
                // The millisecond timestamp gives a 17-digit name (4+2+2+2+2+2+3 digits), so saves
                // made in different milliseconds get distinct files.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String fileName = sdf.format(new Date());
                fileName += ".png";

                File file = new File(basePath + File.separator + fileName);
                // Only marks the file for deletion when the Java runtime exits normally, so it
                // stays readable after this activity finishes.
                file.deleteOnExit();
                Uri uri = null;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // PNG is lossless, so compress ignores the quality value 100, and transparent
                    // pixels from the pad background are kept.
                    bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    // Set only after the write finishes, so any exception above leaves it null.
                    uri = Uri.fromFile(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Sign", e.getMessage());
                } finally {
                    Intent intent = new Intent();
                    intent.putExtra("uri", uri);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        viewBinding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
