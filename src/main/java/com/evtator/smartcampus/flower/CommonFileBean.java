/*
 * A Parcelable description of one media file (URL, preview image URL, pixel size and kind), built
 * from several source beans. fType is the display kind listed on the field. Some constructors
 * derive it from the numeric type code and others from the source's fileType flag. The Parcel
 * constructor reads the six fields in the order writeToParcel writes them.
 */
package com.evtator.smartcampus.flower;

import android.os.Parcel;
import android.os.Parcelable;

import com.evtator.smartcampus.medalcontention.AnswerItemBean;

public class CommonFileBean implements Parcelable {
    public String fileUrl;
    public String videoImgUrl;
    /**
     *              1 - 图片
     *              2 - 音频
     *              3 - 视频
     */
    public int fType;
    public int type;
    /**
     * Width and height stay 1 when a constructor does not copy them from a source.
     */
    public int videoW = 1;
    public int videoH = 1;
    public CommonFileBean(UploadFileBean bean){
        type = bean.type;
        fileUrl = bean.fileUrl;
        videoImgUrl = bean.videoImgUrl;
        videoW = bean.videoW;
        videoH = bean.videoH;
        // Type codes 167, 170 and 169 map to fType 1, 2 and 3; any other code leaves fType at 0.
        if (type == 167){
            fType = 1;
        }else if (type == 170){
            fType = 2;
        }else if (type == 169){
            fType = 3;
        }
    }

    /**
     * type is not set here and stays 0; fileType 1 gives fType 1 and every other value gives 3.
     */
    public CommonFileBean(UploadFileBean bean,int tag){
        if (bean.fileType == 1){
            fType = 1;
        }else {
            fType = 3;
        }
        fileUrl = bean.fileUrl;
        videoImgUrl = bean.videoImgUrl;
        videoW = bean.videoW;
        videoH = bean.videoH;
    }

    /**
     * fileType 2 gives fType 3 and every other value gives 1; the URL comes from the answer's url
     * field.
     */
    public CommonFileBean(AnswerItemBean bean){
        if (bean.fileType == 2){
            fType = 3;
        }else {
            fType = 1;
        }
        fileUrl = bean.url;
        videoImgUrl = bean.videoImgUrl;
        videoW = bean.videoW;
        videoH = bean.videoH;
    }

    /**
     * Uses the same code-to-fType mapping as the first UploadFileBean constructor.
     */
    public CommonFileBean(FlowerFileBean bean){
        type = bean.type;
        fileUrl = bean.fileUrl;
        videoImgUrl = bean.videoImgUrl;
        videoW = bean.videoW;
        videoH = bean.videoH;
        if (type == 167){
            fType = 1;
        }else if (type == 170){
            fType = 2;
        }else if (type == 169){
            fType = 3;
        }
    }

    public CommonFileBean(){}

    /**
     * A bare URL is taken as an image: code 167 and fType 1.
     */
    public CommonFileBean(String url){
        type = 167;
        fileUrl = url;
        fType = 1;
    }

    /**
     * Reads in the same order that writeToParcel writes, so a change to one side must be made on
     * the other too, or the fields get mixed up.
     */
    protected CommonFileBean(Parcel in) {
        fileUrl = in.readString();
        videoImgUrl = in.readString();
        type = in.readInt();
        fType = in.readInt();
        videoW = in.readInt();
        videoH = in.readInt();
    }

    public static final Creator<CommonFileBean> CREATOR = new Creator<CommonFileBean>() {
        @Override
        public CommonFileBean createFromParcel(Parcel in) {
            return new CommonFileBean(in);
        }

        @Override
        public CommonFileBean[] newArray(int size) {
            return new CommonFileBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileUrl);
        dest.writeString(videoImgUrl);
        dest.writeInt(type);
        dest.writeInt(fType);
        dest.writeInt(videoW);
        dest.writeInt(videoH);
    }
}
