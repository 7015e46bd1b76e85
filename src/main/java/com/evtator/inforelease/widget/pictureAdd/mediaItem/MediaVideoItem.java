/*
 * Carries one video's MediaStore id, file path, thumbnail path, duration in seconds and size in
 * kilobytes, as filled in by getAllVideoInfos. It is Parcelable so it can travel inside a
 * MediaItem. writeToParcel and the private parcel constructor use the same field order: int,
 * string, string, int, long. Changing one without the other would misread every later field.
 */
package com.evtator.inforelease.widget.pictureAdd.mediaItem;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaVideoItem implements Parcelable {

    public int videoId;
    public String path;
    public String thumbPath;
    /**
     * Whole seconds, from the MediaStore millisecond value truncated by integer division.
     */
    public int duration;
    public long videoSize;//kb（1024）

    public MediaVideoItem(int videoId,String path,String thumbPath,int duration,long videoSize) {
        this.videoId = videoId;
        this.path=path;
        this.thumbPath=thumbPath;
        this.duration=duration;
        this.videoSize=videoSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoId);
        dest.writeString(path);
        dest.writeString(thumbPath);
        dest.writeInt(duration);
        dest.writeLong(videoSize);
    }

    /** 用来创建自定义的Parcelable的对象的CREATOR 变量，不能少*/
    public static final Creator<MediaVideoItem> CREATOR = new Creator<MediaVideoItem>(){
        @Override
        public MediaVideoItem createFromParcel(Parcel source) {
            return new MediaVideoItem(source);
        }

        @Override
        public MediaVideoItem[] newArray(int size) {
            return new MediaVideoItem[size];
        }};

    /**
     * 从Parcel中恢复，读取顺序须与writeToParcel(Parcel, int)一致
     */
    private MediaVideoItem(Parcel source) {
        videoId = source.readInt();
        path = source.readString();
        thumbPath = source.readString();
        duration = source.readInt();
        videoSize = source.readLong();
    }
}
