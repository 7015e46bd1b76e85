/*
 * Holds one directory's media items together with a display name, the directory path and a cover
 * image path, and is Parcelable so it can pass between Android components. The two-argument
 * constructor takes the name from the last segment of the path. Both constructors pick the cover
 * from the item list. Parceling writes name, path and items in that order, and the private
 * constructor reads them back in the same order. firstImagePath is not part of the parcel, so a
 * restored instance has it null until setFirstImagePath is called.
 */
package com.evtator.inforelease.widget.pictureAdd.mediaItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 将某个文件夹下的所有媒资数据 MediaItems 保存起来。
 */
public class MediaFloder implements Parcelable {
    private String floderName;
    private String path;
    private ArrayList<MediaItem> mediaItems=new ArrayList<>();
    //选择器中的图标
    private String firstImagePath;

    public MediaFloder(String floderName, String path, ArrayList<MediaItem> mediaItems) {
        this.floderName = floderName;
        this.path = path;
        this.mediaItems = mediaItems;
        firstImagePath = getImagePathFrom(mediaItems);
    }

    //文件夹名称取自目录路径的最后一段
    public MediaFloder(String path, ArrayList<MediaItem> mediaItems) {
        this.floderName = getFolderNameFromDir(path);
        this.path = path;
        this.mediaItems = mediaItems;
        firstImagePath = getImagePathFrom(mediaItems);
    }

    /**
     * Returns as soon as it reaches an image or video item: an image gives its own path, and a
     * video gives its thumbnail path, which can be empty. Other types are skipped, and an empty
     * list gives an empty string. A video item must have videoItem set.
     */
    public String getImagePathFrom(ArrayList<MediaItem> mediaItems){
        for(MediaItem item:mediaItems){
            if(item.type==MediaItem.TYPE_IMAGE){
                return item.path;
            }else if(item.type==MediaItem.TYPE_VIDEO){
                //视频使用缩略图路径
                return item.videoItem.thumbPath;
            }
        }
        return "";
    }

    /**
     * For example, "/storage/emulated/0/DCIM/Camera" gives "Camera", while a path ending in a
     * slash or containing no slash gives an empty string.
     */
    public String getFolderNameFromDir(String dir){
        int slashIndex = dir.lastIndexOf("/");
        if (slashIndex >= 0 && slashIndex < dir.length() - 1) {
            return  dir.substring(slashIndex + 1);
        }else{
            return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(floderName);
        dest.writeString(path);
        // The list is copied into an array because writeParcelableArray takes an array, and each
        // MediaItem then writes itself into the parcel.
        MediaItem[] arrays=new MediaItem[mediaItems.size()];
        int i=0;
        for(MediaItem item:mediaItems){
            arrays[i++]=item;
        }
        dest.writeParcelableArray(arrays,0);
    }

    /** 用来创建自定义的Parcelable的对象的CREATOR 变量，不能少*/
    public static final Parcelable.Creator<MediaFloder> CREATOR = new Parcelable.Creator<MediaFloder>(){
        @Override
        public MediaFloder createFromParcel(Parcel source) {
            return new MediaFloder(source);
        }

        @Override
        public MediaFloder[] newArray(int size) {
            return new MediaFloder[size];
        }};

    /**
     * 从Parcel中恢复，读取顺序须与writeToParcel(Parcel, int)一致
     */
    private MediaFloder(Parcel source) {
        floderName = source.readString();
        path = source.readString();
        // MediaItem's class loader lets the parcel find the MediaItem creator while reading the
        // array back.
        Parcelable[] arrays=source.readParcelableArray(MediaItem.class.getClassLoader());
        mediaItems=new ArrayList<>();
        for(int i=0;i<arrays.length;i++){
            mediaItems.add((MediaItem) arrays[i]);
        }
    }

    public String getFloderName() {
        return floderName;
    }

    public void setFloderName(String floderName) {
        this.floderName = floderName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(ArrayList<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
}
