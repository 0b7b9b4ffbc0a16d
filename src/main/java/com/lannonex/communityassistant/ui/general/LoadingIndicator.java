/*
 * Shows a dialog with a progress bar and a message, centered over a lightly dimmed screen on a
 * transparent window background, and not dismissed by touches outside it.
 */
package com.lannonex.communityassistant.ui.general;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannonex.communityassistant.R;

/**
 * 自定义Loading
 */
public class LoadingIndicator extends Dialog {
    private final TextView textView;
    private final ProgressBar progressBar;

    public LoadingIndicator(Context context) {
        // Delegates with a default waiting message, so both constructors share one setup path.
        this(context, "请稍等");
    }

    public LoadingIndicator(Context context, String message) {
        super(context);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_view_loading_indicator);
        progressBar = findViewById(R.id.loading_progress);
        textView = findViewById(R.id.loading_title);

        // A null message keeps whatever text the layout already defines instead of clearing it.
        if (message != null) {
            textView.setText(message);
        }

        //设置位置和透明度
        getWindow().getAttributes().gravity = Gravity.CENTER;
        getWindow().getAttributes().dimAmount = 0.3f;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }


}
