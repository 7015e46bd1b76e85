/*
 * Brings attachments from several sources into one serializable shape: server JSON, badge files
 * and comparison remark pictures each map onto fileType (the app's kind) and type (the server's
 * code).
 */
package com.evtator.smartcampus.flower;

import com.evtator.smartcampus.schoolcompare.SubprojectRemarkBean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 要上传或已上传的附件。fileType：1图片，2音频，3视频；type是服务器的类型：167图片，170音频，169视频
 */
public class UploadFileBean implements Serializable {
	public static final int TYPE_PICTURE = 167;
	public static final int TYPE_VIDEO = 169;
	public static final int TYPE_AUDIO = 170;

	public String fileId = "";
	public int fileType;
	public int type;
	public String fileUrl;
	public String params;
	/** 本机添加、还没有上传的 */
	public boolean isLocal = false;
	public String videoImgUrl;
	public int videoW = 1;
	public int videoH = 1;
	/** 音频时长，秒 */
	public int audioLength;

	public UploadFileBean() {
	}

	/**
	 * 服务器返回的附件。params形如"url=视频截图"或"audioDuration=时长"
	 */
	public UploadFileBean(JSONObject json, int tag) {
		fileId = json.optString("fileId");
		type = json.optInt("type");
		fileUrl = json.optString("url");
		params = json.optString("params");
		// Audio length comes from params, e.g. "audioDuration=35" gives 35; a value that is not a
		// number leaves 0.
		if (type == TYPE_AUDIO) {
			fileType = 2;
			if (params.startsWith("audioDuration=")) {
				try {
					audioLength = Integer.parseInt(params.substring("audioDuration=".length()));
				} catch (NumberFormatException e) {
					audioLength = 0;
				}
			}
		} else if (type == TYPE_VIDEO) {
			fileType = 3;
			// For video, params such as "url=x" give "x" as the thumbnail address.
			if (params.startsWith("url=")) {
				videoImgUrl = params.substring("url=".length());
			}
		} else {
			// Every other server type, including unknown codes, is treated as a picture.
			fileType = 1;
		}
	}

	/**
	 * 小红花的附件(图片或视频)
	 */
	public UploadFileBean(FlowerFileBean bean) {
		fileId = String.valueOf(bean.fileId);
		fileUrl = bean.fileUrl;
		params = bean.params;
		isLocal = bean.isLocal;
		videoImgUrl = bean.videoImgUrl;
		videoW = bean.videoW;
		videoH = bean.videoH;
		// FlowerFileBean type 1 maps to video; every other value maps to picture.
		if (bean.type == 1) {
			fileType = 3;
			type = TYPE_VIDEO;
		} else {
			fileType = 1;
			type = TYPE_PICTURE;
		}
	}

	/**
	 * 评比子项目备注的图片
	 */
	public UploadFileBean(SubprojectRemarkBean bean) {
		// Remark pictures carry only an id and an address, so both kinds are fixed to picture.
		fileId = String.valueOf(bean.fileId);
		fileUrl = bean.url;
		fileType = 1;
		type = TYPE_PICTURE;
	}
}
