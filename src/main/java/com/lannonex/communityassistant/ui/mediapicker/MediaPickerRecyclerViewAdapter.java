/*
 * Feeds a media grid in which every position is a preview cell showing a thumbnail, a checkbox and
 * a selection overlay. The adapter never flips an item's checked state itself. Taps on the
 * thumbnail, the select area or the checkbox are reported through ItemCallbacks with the cell
 * position, and a visible change comes from writing a new item back through setMediaItem, which
 * replaces it and rebinds that one cell. Call setItemCallbacks before cells are bound, because
 * each binding captures the callbacks current at that moment.
 */
package com.lannonex.communityassistant.ui.mediapicker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannonex.communityassistant.R;

import java.util.ArrayList;

public class MediaPickerRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class PreviewViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View identifierSelected;
        View selectArea;
        CheckBox checkBox;

        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.mediaItemImageView);
            identifierSelected = itemView.findViewById(R.id.identifierSelected);
            selectArea = itemView.findViewById(R.id.selectArea);
            checkBox = itemView.findViewById(R.id.checkBox);
        }

        /**
         * Listeners are reattached on every bind so a recycled holder reports the position and
         * item it now shows.
         */
        public void bindView(MediaItem mediaItem, int position, ItemCallbacks callbacks) {
            Glide.with(imageView.getContext())
                    .load(mediaItem.getUri())
                    .centerCrop()
                    .into(imageView);

            checkBox.setChecked(mediaItem.isChecked());
            // INVISIBLE rather than GONE keeps the overlay's space in the cell layout.
            identifierSelected.setVisibility(mediaItem.isChecked() ? View.VISIBLE : View.INVISIBLE);

            imageView.setOnClickListener(v -> {
                callbacks.onItemPreviewClick(position);
            });

            selectArea.setOnClickListener(v -> {
                // Asks for the opposite of the current state without changing the item, so
                // repeated taps request the same value until the item is replaced.
                callbacks.onItemCheckedChanged(position, !mediaItem.isChecked());
            });

            // isPressed limits this to user taps: on rebinding a recycled holder, setChecked above
            // still fires the listener left from its previous binding, which would otherwise
            // report a change for the old position.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (buttonView.isPressed())
                    callbacks.onItemCheckedChanged(position, isChecked);
            });
        }
    }

    /**
     * Cell for starting a new capture: a tap reports its media type, and the icon is a photo
     * camera for Image and a video camera for any other type.
     */
    public static class CreateViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public CreateViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageViewCreate);
        }

        public void bindView(MediaItem.MediaType mediaType, ItemCallbacks callbacks) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callbacks.onItemCreateClick(mediaType);
                }
            });

            imageView.setImageResource(
                    mediaType == MediaItem.MediaType.Image ?
                            R.drawable.media_picker_ic_photo_camera
                            : R.drawable.media_picker_ic_video_camera_back);
        }
    }

    public interface ItemCallbacks {
        void onItemCheckedChanged(int position, boolean isChecked);

        void onItemCreateClick(MediaItem.MediaType mediaType);

        void onItemPreviewClick(int position);
    }

    MediaItem.MediaType mediaType;

    private static final int VIEW_TYPE_CREATE_CELL = 0;
    private static final int VIEW_TYPE_PREVIEW_CELL = 1;

    private ArrayList<MediaItem> mediaItems;

    public MediaPickerRecyclerViewAdapter(MediaItem.MediaType mediaType, ArrayList<MediaItem> mediaItems) {
        this.mediaType = mediaType;
        this.mediaItems = mediaItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_picker_cell_grid_item, parent, false);
        return new PreviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PreviewViewHolder)holder).bindView(mediaItems.get(position), position, itemCallbacks);
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
        notifyDataSetChanged();
    }

    public void setMediaItem(MediaItem mediaItem, int position) {
        // A null list or a position at or past the end is ignored, e.g. with 3 items position 3
        // returns unchanged.
        if (mediaItems == null || mediaItems.size() <= position)
            return;

        mediaItems.set(position, mediaItem);
        notifyItemChanged(position);
    }

    private ItemCallbacks itemCallbacks;

    public void setItemCallbacks(ItemCallbacks callbacks) {
        itemCallbacks = callbacks;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is a preview cell, matching onCreateViewHolder always building a
        // PreviewViewHolder and the cast in onBindViewHolder.
        return VIEW_TYPE_PREVIEW_CELL;
    }
}
