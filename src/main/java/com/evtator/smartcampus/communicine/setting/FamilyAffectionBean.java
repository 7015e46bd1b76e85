/*
 * Read from JSON with missing keys as 0 or empty text, and passed between components as a
 * Parcelable; portraitFileUrl is never read from JSON and is only carried through parcels.
 */
package com.evtator.smartcampus.communicine.setting;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 学生的一位亲人(家长)：关系、手机号、头像，及是否让老师看到
 */
public class FamilyAffectionBean implements Parcelable {
	public int id;
	public int sid;
	public int userId;
	public String phone;
	public String relation;
	public String portraitUrl;
	/** 头像在本机的文件 */
	public String portraitFileUrl;
	public int teacher_visible;

	public FamilyAffectionBean() {
	}

	public FamilyAffectionBean(JSONObject json) {
		id = json.optInt("id");
		sid = json.optInt("sid");
		userId = json.optInt("userId");
		phone = json.optString("phone");
		relation = json.optString("relation");
		portraitUrl = json.optString("portraitUrl");
		teacher_visible = json.optInt("teacher_visible");
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; a field added to one must
	 * be added at the same place in the other, or every later field reads wrong values.
	 */
	protected FamilyAffectionBean(Parcel in) {
		id = in.readInt();
		sid = in.readInt();
		userId = in.readInt();
		phone = in.readString();
		relation = in.readString();
		portraitUrl = in.readString();
		portraitFileUrl = in.readString();
		teacher_visible = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(sid);
		dest.writeInt(userId);
		dest.writeString(phone);
		dest.writeString(relation);
		dest.writeString(portraitUrl);
		dest.writeString(portraitFileUrl);
		dest.writeInt(teacher_visible);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Used by Parcel to rebuild instances, so it must stay public static and be named CREATOR.
	 */
	public static final Creator<FamilyAffectionBean> CREATOR = new Creator<FamilyAffectionBean>() {
		@Override
		public FamilyAffectionBean createFromParcel(Parcel in) {
			return new FamilyAffectionBean(in);
		}

		@Override
		public FamilyAffectionBean[] newArray(int size) {
			return new FamilyAffectionBean[size];
		}
	};
}
