/*
 * Carries one attachment of a parent's homework feedback between Android components as a
 * Parcelable. The parcel constructor reads the fields in exactly the order and types that
 * writeToParcel writes them, and CREATOR rebuilds single beans and arrays from a parcel.
 */
package com.evtator.smartcampus.homework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 家长反馈作业的一个附件。fileType：1图片，2音频，3视频
 */
public class FeedbackWorkBean implements Parcelable {
	public int fileId;
	public int fileType;
	public int type;
	public String fileUrl;
	public String videoImgUrl;
	/**
	 * A new bean counts as local until set otherwise; in the parcel this flag is one byte, 1 for
	 * true and 0 for false.
	 */
	public boolean isLocal = true;
	public int audioLength;
	/**
	 * Video width and height start at 1, not 0, until real sizes are set.
	 */
	public int videoW = 1;
	public int videoH = 1;

	public FeedbackWorkBean() {
	}

	/**
	 * Must read in the same order and with the same types as writeToParcel. A field added to one
	 * method must be added at the same place in the other, or every later field is read shifted.
	 */
	protected FeedbackWorkBean(Parcel in) {
		fileId = in.readInt();
		fileType = in.readInt();
		type = in.readInt();
		fileUrl = in.readString();
		videoImgUrl = in.readString();
		isLocal = in.readByte() != 0;
		audioLength = in.readInt();
		videoW = in.readInt();
		videoH = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(fileId);
		dest.writeInt(fileType);
		dest.writeInt(type);
		dest.writeString(fileUrl);
		dest.writeString(videoImgUrl);
		dest.writeByte((byte) (isLocal ? 1 : 0));
		dest.writeInt(audioLength);
		dest.writeInt(videoW);
		dest.writeInt(videoH);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<FeedbackWorkBean> CREATOR = new Creator<FeedbackWorkBean>() {
		@Override
		public FeedbackWorkBean createFromParcel(Parcel in) {
			return new FeedbackWorkBean(in);
		}

		@Override
		public FeedbackWorkBean[] newArray(int size) {
			return new FeedbackWorkBean[size];
		}
	};
}
