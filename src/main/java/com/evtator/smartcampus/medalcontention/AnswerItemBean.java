package com.evtator.smartcampus.medalcontention;

import java.io.Serializable;

import org.json.JSONObject;

public class AnswerItemBean implements Serializable {
	private static final long serialVersionUID = -116402025760421227L;
	public String url;					// 本地为文件路径，非本地为网络路径
	public int fileType; 				// 0:图片 1:音频 2:视频
    public String fileId = "";
	public boolean isLocal = true; //是否本地
	public String videoImgUrl = ""; //视频预览图
	public int audioLength = 0;    //音频时长
	public String fileIdparams = ""; //视频预览图/音频时长
	public int videoW = 1;
	public int videoH = 1;
	public int type; //附件类型

    public AnswerItemBean() {}

    public AnswerItemBean(String fildId_, int fileType_, String url_) {
        this.fileId = fildId_;
        this.fileType = fileType_;
        this.url = url_;
    }

	/**
	 * Built from a server attachment object, so the item is always marked non-local; type selects
	 * fileType: 184 image, 186 audio, 185 video, any other value leaves fileType at 0.
	 */
	public AnswerItemBean(JSONObject temp) {
		this.isLocal = false;
		this.fileId = temp.optString("fileId");
		this.type = temp.optInt("type");
		this.url = temp.optString("url");
		this.fileIdparams = temp.optString("fileIdparams");
		if (type == 184) {
			this.fileType = 0;
		}else if (type == 186) {
			this.fileType = 1;
			if (this.fileIdparams != null && this.fileIdparams.length() > 14) {
				// Audio length is read from character 14 of fileIdparams up to the next '.', or
				// to the end if there is no '.'; at 14 characters or fewer it stays 0, and
				// non-digits throw NumberFormatException.
				int dot = this.fileIdparams.indexOf(".", 14);
				this.audioLength = Integer.valueOf((dot >= 0 ? this.fileIdparams.substring(14,dot): this.fileIdparams.substring(14,this.fileIdparams.length())));
			}
		}else if (type == 185) {
			this.fileType = 2;
			if (this.fileIdparams != null && this.fileIdparams.length() > 4) {
				// The preview image URL is everything after the first four characters of
				// fileIdparams; at four characters or fewer it stays empty.
				this.videoImgUrl= this.fileIdparams.substring(4,this.fileIdparams.length());
			}
		}
	}
}
