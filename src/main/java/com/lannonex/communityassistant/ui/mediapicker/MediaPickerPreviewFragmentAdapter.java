/*
 * Gives a ViewPager2 one preview page per media item, using a video preview fragment for items
 * typed Video and an image preview fragment for every other type.
 */
package com.lannonex.communityassistant.ui.mediapicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class MediaPickerPreviewFragmentAdapter extends FragmentStateAdapter {

    /**
     * Held by reference from the constructor, and positions index straight into it.
     */
    private ArrayList<MediaItem> mediaItems;

    public MediaPickerPreviewFragmentAdapter(@NonNull FragmentActivity fragmentActivity, ArrayList<MediaItem> mediaItems) {
        super(fragmentActivity);
        this.mediaItems = mediaItems;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        MediaItem mediaItem = mediaItems.get(position);
        // Any type other than Video, Image included, falls through to the image fragment.
        if (mediaItem.getMediaType() == MediaItem.MediaType.Video)
            return MediaPreviewVideoFragment.newInstance(mediaItem);
        return MediaPreviewImageFragment.newInstance(mediaItem);
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }
}
