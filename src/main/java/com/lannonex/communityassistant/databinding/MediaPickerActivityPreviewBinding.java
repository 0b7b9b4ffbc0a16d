/*
 * View binding for the preview layout: a ConstraintLayout root with a selection CheckBox, a back
 * ImageButton, a complete Button and a ViewPager2. inflate creates the view tree and passes it to
 * bind. bind looks up each child by id and fails fast with a NullPointerException naming the first
 * id that is missing.
 */
package com.lannonex.communityassistant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.lannonex.communityassistant.R;

public final class MediaPickerActivityPreviewBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CheckBox currentItemSelected;

    @NonNull
    public final ImageButton imageButtonBack;

    @NonNull
    public final Button pickerButtonComplete;

    @NonNull
    public final ViewPager2 viewPager;

    private MediaPickerActivityPreviewBinding(@NonNull ConstraintLayout rootView,
            @NonNull CheckBox currentItemSelected, @NonNull ImageButton imageButtonBack,
            @NonNull Button pickerButtonComplete, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.currentItemSelected = currentItemSelected;
        this.imageButtonBack = imageButtonBack;
        this.pickerButtonComplete = pickerButtonComplete;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MediaPickerActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MediaPickerActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and then added by hand, so the root passed to bind is always the
        // inflated layout.
        View root = inflater.inflate(R.layout.media_picker_activity_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MediaPickerActivityPreviewBinding bind(@NonNull View rootView) {
        // id always holds the resource currently being looked up, so after a failed lookup it
        // still names the missing view.
        int id;
        // A failed lookup breaks out of this labeled block, skips the constructor and falls
        // through to the error, while a full pass returns from inside. Lookups run in a fixed
        // order, so only the first missing id is reported.
        missingId: {
            id = R.id.currentItemSelected;
            // findChildViewById searches the root's descendants. A view with this id but of
            // another type fails the assignment with ClassCastException instead of returning null.
            CheckBox currentItemSelected = ViewBindings.findChildViewById(rootView, id);
            if (currentItemSelected == null) {
                break missingId;
            }

            id = R.id.imageButtonBack;
            ImageButton imageButtonBack = ViewBindings.findChildViewById(rootView, id);
            if (imageButtonBack == null) {
                break missingId;
            }

            id = R.id.pickerButtonComplete;
            Button pickerButtonComplete = ViewBindings.findChildViewById(rootView, id);
            if (pickerButtonComplete == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root is cast without a check, so a layout whose root is not a ConstraintLayout
            // throws ClassCastException here.
            return new MediaPickerActivityPreviewBinding((ConstraintLayout) rootView,
                    currentItemSelected, imageButtonBack, pickerButtonComplete, viewPager);
        }
        // getResourceName gives the package, type and entry name of the id, so the message
        // identifies the exact view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
