/*
 * Describes one attachment. It is built empty for files added on the device, or read from a server
 * JSON object. Missing keys give 0 or an empty string, and a null object leaves every field at its
 * default.
 */
package com.evtator.smartcampus.deviceRepair.json;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 报修、信箱、评比总结的附件：图片或录音
 */
public class RepairFileBean implements Serializable {
	public int fileId;
	/** 服务器的文件类型，如300图片、301录音 */
	public int fileType;
	public String url;
	/** 录音的时长，秒 */
	public int fileIdparams;
	/** 本机刚添加、还没有上传的 */
	public boolean isLocal = false;

	public RepairFileBean() {
	}

	public RepairFileBean(JSONObject json) {
		if (json == null) {
			return;
		}
		fileId = json.optInt("fileId");
		fileType = json.optInt("type");
		url = json.optString("url");
		fileIdparams = json.optInt("params");
	}
}
