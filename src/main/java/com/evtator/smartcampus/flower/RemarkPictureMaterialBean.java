/*
 * Holds one uploaded-file entry read from a server JSON object.
 */
package com.evtator.smartcampus.flower;

import org.json.JSONObject;

/**
 * 上传后服务器给的一个文件：formFileKey是上传时的表单键(file1、file2…)，fileId是文件id，ftpFileName是文件地址
 */
public class RemarkPictureMaterialBean {
	public int fileId;
	public String formFileKey;
	public String ftpFileName;

	public RemarkPictureMaterialBean(JSONObject json) {
		// Missing keys do not throw here; a missing fileId becomes 0.
		fileId = json.optInt("fileId");
		formFileKey = json.optString("formFileKey");
		ftpFileName = json.optString("ftpFileName");
	}
}
