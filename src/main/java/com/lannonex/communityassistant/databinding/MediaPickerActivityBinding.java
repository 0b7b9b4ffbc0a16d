/*
 * View binding for a layout whose root view is itself the RecyclerView, so binding needs no child
 * lookups. inflate builds the view, optionally attaches it, and hands it to bind. Both fields
 * refer to the same object.
 */
package com.lannonex.communityassistant.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lannonex.communityassistant.R;

public final class MediaPickerActivityBinding implements ViewBinding {
    @NonNull
    private final RecyclerView rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private MediaPickerActivityBinding(@NonNull RecyclerView rootView,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public RecyclerView getRoot() {
        return rootView;
    }

    @NonNull
    public static MediaPickerActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MediaPickerActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false and then calling addView makes the returned view the
        // inflated root, not the parent. Passing parent still lets its layout params apply.
        View root = inflater.inflate(R.layout.media_picker_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MediaPickerActivityBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the given view is not a RecyclerView, as this
        // layout's root must be.
        RecyclerView recyclerView = (RecyclerView) rootView;

        return new MediaPickerActivityBinding((RecyclerView) rootView, recyclerView);
    }
}
