/*
 * Shows one video of the preview: newInstance passes the MediaItem in the arguments and, after the
 * view is inflated, its Uri is handed to the VideoView.
 */
package com.lannonex.communityassistant.ui.mediapicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lannonex.communityassistant.R;

/**
 * 预览中的一段视频
 */
public class MediaPreviewVideoFragment extends Fragment {
    private static final String ARG_MEDIA_ITEM = "media_item";

    /**
     * The arguments let the item survive the fragment being recreated; a fragment built through
     * its no-argument constructor instead would make requireArguments throw.
     */
    public static MediaPreviewVideoFragment newInstance(MediaItem mediaItem) {
        MediaPreviewVideoFragment fragment = new MediaPreviewVideoFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MEDIA_ITEM, mediaItem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_picker_fragment_preview_video, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MediaItem mediaItem = requireArguments().getParcelable(ARG_MEDIA_ITEM);
        VideoView videoView = view.findViewById(R.id.videoView);
        // Only the source is set here; nothing in this class starts playback.
        videoView.setVideoURI(mediaItem.getUri());
    }
}
