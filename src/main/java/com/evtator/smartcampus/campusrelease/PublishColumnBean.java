/*
 * Describes one publishing column: its id, name, type, notice and audit flags, and an isSel flag
 * for picker state. It is built from an id and name or from a JSON object, and can be passed
 * between components as a Parcelable.
 */
package com.evtator.smartcampus.campusrelease;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PublishColumnBean implements Parcelable {
    public static final int ID_RELEASE = -1;
    public static final int ID_CHECK = -2;

    public int id;
    public String name;
    public boolean isSel;//用于选择发布栏目时状态保存
    public int type;//栏目类型
    public int isNotice = -1;//是公告
    public int needAudit = -1;//是要审核


    public PublishColumnBean(int id, String name){
        this.id = id;
        this.name = name;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * in one method needs the same change in the other.
     */
    protected PublishColumnBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        isSel = in.readByte() != 0;
        type = in.readInt();
        isNotice = in.readInt();
        needAudit = in.readInt();
    }

    public static final Creator<PublishColumnBean> CREATOR = new Creator<PublishColumnBean>() {
        @Override
        public PublishColumnBean createFromParcel(Parcel in) {
            return new PublishColumnBean(in);
        }

        @Override
        public PublishColumnBean[] newArray(int size) {
            return new PublishColumnBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (isSel ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(isNotice);
        dest.writeInt(needAudit);
    }

    /**
     * isSel is not read here and stays false. optInt returns 0 for a missing key, so isNotice and
     * needAudit lose the -1 default they keep with the id-and-name constructor.
     */
    public PublishColumnBean(JSONObject jsonObject){
        id = jsonObject.optInt("id");
        name = jsonObject.optString("name");
        type = jsonObject.optInt("type");
        isNotice = jsonObject.optInt("isNotice");
        needAudit = jsonObject.optInt("needAudit");

    }
}
