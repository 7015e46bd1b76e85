/*
 * Describes one attachment of a flower record. It is built either empty, for a file just added
 * locally, or from a server JSON object, which also marks it non-local.
 */
package com.evtator.smartcampus.flower;

import java.io.Serializable;

import org.json.JSONObject;

public class FlowerFileBean implements Serializable {
	public int id;// 个人小红花文件id,在删除修改时使用

	public int fileId;// 文件id 类型不为0或1对应files表中的id
							// 类型为外链时，此处为0

	public int issueId;// 个人小红花id

	public String fileUrl; // 文件url,供本地view使用
	public int type;// 类型：0表示图片，1表示视频，2表示外链
	public String params;// 参数

	// ---------------------------------------
	public boolean isLocal = true;// 即时本地添加的附件还是服务器返回的,true是即时添加
	public String videoImgUrl;// 视频缩略图url
	public int videoW = 1;// 视频宽,local view时显示
	public int videoH = 1;// 视频高
	
	public FlowerFileBean(){
		
	}

	public FlowerFileBean(JSONObject data) {
		if (data == null) {
			return;
		}
		id = data.optInt("id");
		issueId = data.optInt("issueId");
		fileId = data.optInt("fileId");
		params = data.optString("params");
		type = data.optInt("TYPE");
		fileUrl = data.optString("imgUrl");
		isLocal = false;

		// Params longer than 8 characters yield the video thumbnail url, taken after a 4-character
		// "url=" prefix or else after the first 8 characters. For example, "url=a/b.png" gives
		// "a/b.png". Shorter params leave videoImgUrl null.
		if (params != null && params.length() > 8) {
			if (params.startsWith("url=")) {
				videoImgUrl = params.substring(4, params.length());
			} else {
				videoImgUrl = params.substring(8, params.length());
			}
		}
	}

	
}
