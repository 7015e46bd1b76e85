/*
 * Turns a chat message JSON object into fields, taking sender name and photo from the delimited
 * ext string. For AUDIO messages it takes the URL, length and read flag from JSON inside content,
 * and getType classifies the message against a user id.
 */
package com.evtator.smartcampus.communicine.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBean implements Serializable {

	public int messageId;
	public int fromUserId;
	public int toUserId;
	public String content;
	public String createTime;
	public String readTime;
        public String touserreadtime;
	/**
	 * The default true holds only for beans not built from JSON, because optBoolean there gives
	 * false for a missing key.
	 */
	public boolean persistence = true;
	public String type;
	public String ext;
	public int audioLength = 0;
	public int fileId;
	public String url;
	public int read = 0;
	public String fromPhoto;
	public boolean isFail = false;
	public String fromName;
	public String fromUserName = "";
	public String roomId;
	public boolean isVideo;
	public CallBean callBean = null;
	public int expired = 0;
	
	public String callBeanName;
	public String callBeanUrl;

	
	public MessageBean() {
		super();
	}
	
	public MessageBean(JSONObject json) {
		if (json == null) {
			return;
		}

		messageId = json.optInt("messageId");
		fromUserId = json.optInt("fromUserId");
		toUserId = json.optInt("toUserId");
		createTime = json.optString("createTime");
		readTime = json.optString("readTime");
                touserreadtime = json.optString("touserreadtime");
		persistence = json.optBoolean("persistence");
		type = json.optString("type");
		ext=json.optString("ext");
		expired = json.optInt("expired");
		// ext holds ';'-separated entries of the form "edu#key#value"
		if(ext != null && ext.contains(";")){
			String[] splitExt = ext.split(";");
			if(splitExt != null){
				for(int i = 0;i<splitExt.length;++i){
					if(splitExt[i] != null && splitExt[i].contains("edu#fromUserName#")){
						String temp = splitExt[i];
						if(temp.contains("#")){
							String[]  userName = temp.split("#");
							if(userName.length > 2){
								fromUserName = userName[2];
							}
						}
					}
					if(splitExt[i] != null && splitExt[i].contains("edu#fromPhoto#")){
						String temp = splitExt[i];
						if(temp.contains("#")){
							String[]  userName = temp.split("#");
							if(userName.length > 2){
								fromPhoto = userName[2];
							}
						}
					}
					if(splitExt[i] != null && splitExt[i].contains("edu#fromName#")){
						String temp = splitExt[i];
						if(temp.contains("#")){
							String[]  userName = temp.split("#");
							if(userName.length > 2){
								fromName = userName[2];
							}
						}
					}
				}
			}
		}
		
		JSONObject contentJson = null;
		// For AUDIO, content holds a JSON string. If parsing fails, the trace is printed,
		// contentJson stays null, and url, audioLength and read keep their defaults. content
		// itself is always emptied.
		if (type != null && type.equals("AUDIO")) {
			String contents = json.optString("content");
			try {
				contentJson = new JSONObject(contents);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			content = "";
		}else{
			content = json.optString("content");
			// Turns literal backslash-n sequences in the received text into real line breaks.
			content = content.replace("\\n", "\n");
		}
		
		if (contentJson != null) {
			url = contentJson.optString("url");
			// Restores '&' that arrives encoded as %26 in the audio URL.
			url = url.replace("%26", "&");
			audioLength = contentJson.optInt("time");
			read = contentJson.optInt("read");
		}
	}

    public MessageBean(String content, String createTime, int fromUserId){
        super();
        this.content = content;
        this.createTime = createTime;
        this.fromUserId = fromUserId;
    }

	/**
	 * Returns 0 when the message was sent by uid and 1 otherwise.
	 */
	public int getType(int uid){
		if(fromUserId == uid){
			return 0;
		}else{
			return 1;
		}
	}
}
