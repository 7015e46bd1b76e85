/*
 * Parcelable model for one picker tile. It carries the tile's path, a type code from the TYPE_
 * constants, an optional video item and a selection flag. writeToParcel and the private Parcel
 * constructor must keep the same field order. CREATOR is what Android uses to rebuild items passed
 * through intents or saved state.
 */
package com.evtator.inforelease.widget.pictureAdd.mediaItem;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tile of the media picker: a picture, a video (with its videoItem) or the camera tile.
 */
public class MediaItem implements Parcelable {
    public static final int TYPE_PIC_CAMERA = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;

    public String path;
    public int type;
    /**
     * Set only for video tiles and may be null; writeParcelable and readParcelable carry a null
     * through as null.
     */
    public MediaVideoItem videoItem;
    public boolean isSelect;

    public MediaItem(String path, int type) {
        this.path = path;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the reading order in MediaItem(Parcel).
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeParcelable(videoItem, flags);
        // The flag travels as one byte, 1 for selected and 0 otherwise, and the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new MediaItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };

    private MediaItem(Parcel source) {
        path = source.readString();
        type = source.readInt();
        // The class loader lets the nested MediaVideoItem class be found when it is rebuilt from
        // the parcel.
        videoItem = source.readParcelable(MediaVideoItem.class.getClassLoader());
        isSelect = source.readByte() != 0;
    }
}
