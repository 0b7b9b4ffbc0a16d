/*
 * Holds one media entry as its type, its content Uri and a mutable checked flag, and flattens
 * itself into a Parcel so it can travel in Bundles such as fragment arguments. writeToParcel and
 * the Parcel constructor must handle the fields in the same order: type ordinal, then Uri, then
 * the checked byte.
 */
package com.lannonex.communityassistant.ui.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体库中的一张图片或一段视频，及其是否被选中
 */
public class MediaItem implements Parcelable {
    public enum MediaType {
        Image, Video
    }

    private final MediaType mediaType;
    private final Uri uri;
    private boolean checked;

    public MediaItem(MediaType mediaType, String path, long dateAdded, String displayName, String mimeType, Uri uri) {
        this.mediaType = mediaType;
        this.uri = uri;
    }

    protected MediaItem(Parcel in) {
        // The type is stored by its ordinal, so reordering or inserting MediaType constants
        // changes how parcels written earlier are read back.
        mediaType = MediaType.values()[in.readInt()];
        uri = in.readParcelable(Uri.class.getClassLoader());
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType.ordinal());
        dest.writeParcelable(uri, flags);
        // The flag is written as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    public MediaType getMediaType() {
        return mediaType;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
