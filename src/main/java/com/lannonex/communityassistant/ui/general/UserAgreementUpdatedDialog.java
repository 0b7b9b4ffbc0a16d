/*
 * Builds the agreement prompt as a DialogFragment. The isUpdated flag travels in the arguments
 * bundle, and onCreateDialog uses it to pick the first-time or the updated wording. The policy,
 * agree and refuse buttons forward to a Callback. The constructor keeps that callback only in a
 * field, which is lost when the system recreates the fragment, so onCreateDialog falls back to the
 * host activity when that activity implements Callback.
 */
package com.lannonex.communityassistant.ui.general;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lannonex.communityassistant.R;

public class UserAgreementUpdatedDialog extends DialogFragment {

    public interface Callback {
        void onUserPolicyClick();
        void onAgreeClick();
        void onRefuseClick();
    }

    /**
     * This is null after recreation until onCreateDialog resolves it. Every button checks for
     * null, so a host that does not implement Callback just gets buttons that do nothing.
     */
    private Callback callback;

    // 系统重建时使用：isUpdated 取自 arguments，回调取自实现了 Callback 的宿主 Activity
    public UserAgreementUpdatedDialog() {
        this.callback = null;
    }

    public UserAgreementUpdatedDialog(boolean isUpdated, Callback callback) {
        this.callback = callback;
        Bundle args = new Bundle();
        // Stored in the arguments rather than a field so that the value survives fragment
        // recreation.
        args.putBoolean("isUpdated", isUpdated);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments, as with the no-argument constructor, read as false and select the
        // first-time text.
        boolean isUpdated = getArguments() != null && getArguments().getBoolean("isUpdated");
        if (callback == null && getActivity() instanceof Callback) {
            callback = (Callback) getActivity();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = requireActivity().getLayoutInflater();

        View content = inflater.inflate(R.layout.dialog_view_user_agreement_updated, null);

        TextView textTips = content.findViewById(R.id.textUserAgreementUpdatedTips);
        Button btnPolicy = content.findViewById(R.id.btnUserAgreementUpdatedPolity);

        textTips.setText(isUpdated ? requireContext().getString(R.string.user_agreement_updated_dialog_content_updated) : requireContext().getString(R.string.user_agreement_updated_dialog_content_first_time));

        // The policy button sits inside the custom view, so clicking it leaves the dialog open,
        // whereas the positive and neutral buttons dismiss it.
        btnPolicy.setOnClickListener(v -> {
            if (callback != null) {
                callback.onUserPolicyClick();
            }
        });

        builder.setView(content)
                .setTitle("欢迎使用" + requireActivity().getString(R.string.app_name))
                .setPositiveButton("我已阅读并同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onAgreeClick();
                        }
                    }
                })
                .setNeutralButton("拒绝并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onRefuseClick();
                        }
                    }
                });

        return builder.create();
    }
}
