/*
 * Models one attachment: its id, `content` (a path or URL), a lower-case extension kept in
 * `param`, a MIME type, a display category in `type`, and a name. Beans come from JSON, from
 * `createAddBean` as the "add" marker (`fileId` -1, `content` `ADD_PIC`), or from the no-argument
 * constructor. `setParam` parses either a server string "ext_name" or a local path into name and
 * extension, then derives the MIME type and category.
 */
package com.evtator.inforelease.widget;

import com.evtator.ad.element.StringUtils;
import com.evtator.inforelease.util.MimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ImageResBean implements Serializable {
	public static final String ADD_PIC="add_pic";
	public int fileId = 0;
	public String content = "";
	public String param = ""; 
	/**
	 * These defaults stay in place when `setParam` gets null or an empty string.
	 */
	public String fileType = "file/*";// MIME类型
	public String type = "other";
	public String name = "";
	
	public ImageResBean() {
	}
	
	public ImageResBean(JSONObject json) {
		// Missing keys yield 0 and "" from `optInt` and `optString`.
		fileId = json.optInt("fileId");
		content = json.optString("content");
		setParam( json.optString("fileIdparams"));
	}
	
	public static ImageResBean createAddBean() {
		ImageResBean bean = new ImageResBean();
		bean.fileId = -1;
		bean.content = ADD_PIC;
		return bean;
	}
	
	public static ArrayList<String> getValidImages(List<ImageResBean> beans) {
		ArrayList<String> images = new ArrayList<String>();
		for (int i = 1; i < beans.size(); i++) { // skips the first entry
			String url = beans.get(i).content;
			// Entries whose content is `ADD_PIC` are dropped; null contents are kept.
			if (url == null || !url.equals(ADD_PIC)) {
				images.add(url);
			}
		}
		return images;
	}
	
	public void setParam(String param) {
		setParam(param, false);
	}
	
	public void setParam(String param, boolean isLocalFile) {
		if (param != null&&(!param.isEmpty())) {
			if (isLocalFile) {
				name = StringUtils.getFileName(param);
				// The extension is the text after the last dot; a name with no dot gives the whole
				// name.
				this.param = name.substring(name.lastIndexOf(".") + 1, name.length());
			} else {
				// "pdf_report.pdf" gives param "pdf" and name "report.pdf". Without an underscore,
				// `name` and `param` keep their previous values.
				if (param.contains("_")) {
					this.name = param.substring(param.indexOf("_") + 1, param.length());
					this.param = param.substring(0, param.indexOf("_"));
				}
			}
			// Lowercased before the MIME lookup, so "PDF" and "pdf" map alike.
			this.param = this.param.toLowerCase();
			this.fileType = MimeUtils.getMimeType(this.param);
			// Checked in order: image, audio, video, then application. Application extensions not
			// listed below, and MIME types outside these four, leave `type` as it was.
			if (fileType.contains("image")) {
				this.type = "image";
				
			} else if (fileType.contains("audio")) {
				this.type = "audio";
			}
			else if (fileType.contains("video")) {
				this.type = "video";
			}
			else if (fileType.contains("application")) {
				if (this.param.equals("doc") || this.param.equals("docx")) {
					this.type = "doc";
				} else if(this.param.equals("xls") || this.param.equals("xlsx")) {
					this.type = "xls";
				}
				else if (this.param.equals("pdf")) {
					this.type = "pdf";
				}
				else if (this.param.equals("ppt") || this.param.equals("pptx")) {
					this.type = "ppt";
				}
		
			}
		}
		
	}
}
