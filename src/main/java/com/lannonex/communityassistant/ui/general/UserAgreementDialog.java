/*
 * Presents a titleless dialog that loads a web page under a given heading and ignores outside
 * touches, so only its close button dismisses it. The constructor stores the callback and builds
 * the view through init. onStart then stretches the window to fill the screen and clears its
 * background.
 */
package com.lannonex.communityassistant.ui.general;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannonex.communityassistant.R;

public class UserAgreementDialog extends Dialog {
    private Callback callback;

    public interface Callback {
        void onAgreed();

        void onDeclined();
    }

    public UserAgreementDialog(Context context, String title, String url, Callback callback) {
        super(context);
        this.callback = callback;

        init(context, title, url);
    }

    private void init(Context context, String title, String url) {
        if (getWindow() != null) {
            // The title feature must be removed before setContentView runs, because the window
            // rejects feature requests once content has been added.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_view_user_agreement);

        TextView textTitle = findViewById(R.id.textUserAgreementTitle);
        textTitle.setText(title);

        ImageButton buttonClose = findViewById(R.id.btnUserAgreementClose);
        buttonClose.setOnClickListener(v -> {
            dismiss();
        });

        WebView webView = findViewById(R.id.webViewUserAgreement);
        webView.loadUrl(url);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Applied on every start, this makes the window fill the screen and lets the layout's own
        // background show through the transparent window.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
