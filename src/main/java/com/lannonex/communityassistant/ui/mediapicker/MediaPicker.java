/*
 * Carries the picker's limits as a Parcelable Config: how many items may be selected and which
 * MediaType is offered. Both are written as two ints that the Parcel constructor reads back in the
 * same order.
 */
package com.lannonex.communityassistant.ui.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPicker {

    /**
     * 选择器的配置：最多可选数量和媒体类型
     */
    public static class Config implements Parcelable {
        private final int maxSelectCount;
        private final MediaItem.MediaType mediaType;

        public Config(int maxSelectCount, MediaItem.MediaType mediaType) {
            this.maxSelectCount = maxSelectCount;
            this.mediaType = mediaType;
        }

        protected Config(Parcel in) {
            maxSelectCount = in.readInt();
            // The type travels as its ordinal, so the order of the MediaType constants is part of
            // the parcel format; an ordinal outside the current constants throws
            // ArrayIndexOutOfBoundsException here.
            mediaType = MediaItem.MediaType.values()[in.readInt()];
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(maxSelectCount);
            dest.writeInt(mediaType.ordinal());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel in) {
                return new Config(in);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };

        public int getMaxSelectCount() {
            return maxSelectCount;
        }

        public MediaItem.MediaType getMediaType() {
            return mediaType;
        }
    }
}
