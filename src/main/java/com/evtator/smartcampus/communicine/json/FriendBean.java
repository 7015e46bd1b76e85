/*
 * Represents a chat contact, built empty, from a name, picture URL and id, or from a JSON object.
 * The JSON path also parses the nested last message and derives fallback and visibility values.
 */
package com.evtator.smartcampus.communicine.json;

import java.io.Serializable;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class FriendBean implements Serializable{

	public int friendId;
	public String name;
	public String photo;
	public int unreadMessageNumber;
	public String phone;
	public String userPortrait;
	public MessageBean lastMessage;//最后消息
	public boolean isSelect = false;
	public String relation;
	public String portraitUrl;
	public String studentPhoto;
	public String smallPhoto;
	public String fromPhoto;
	public String fromName;
	public int teacherVisible;//0(家长)-1（老师）
	public int origin;
	public int studentSid;
	public String studentName;
	
	/**
	 * The same URL fills both photo and portraitUrl, and originId becomes friendId.
	 */
	public FriendBean(String name, String portraitUrl, int originId) {
		super();
		this.name = name;
		this.portraitUrl = portraitUrl;
		this.photo = portraitUrl;
		this.friendId = originId;
	}

	public FriendBean() {
		super();
	}

	public FriendBean(JSONObject json) {
		if(json==null){
			return;
		}
		
		friendId = json.optInt("friendId");
		name = json.optString("name");
		photo = json.optString("photo");
		studentPhoto = json.optString("studentPhoto");
		smallPhoto = json.optString("smallPhoto");
		unreadMessageNumber = json.optInt("unreadMessageNumber");
		phone = json.optString("phone");
		userPortrait = json.optString("userPortrait");
		JSONObject lastMessageJSON = json.optJSONObject("lastMessage");
		// MessageBean accepts null input, so lastMessage is never null here, even when the key is
		// absent.
		lastMessage = new MessageBean(lastMessageJSON);
		// optInt gives 0 for a missing key, so friendId falls back to userId whenever it is zero
		// or negative.
		if(friendId <= 0)
			friendId = json.optInt("userId");
		
		relation = json.optString("relation");
		portraitUrl = json.optString("portraitUrl");
		
		teacherVisible= json.optInt("teacherVisible");
		origin = json.optInt("origin");
		// An origin of 1 or 3 forces teacherVisible to 1, whatever value was sent.
		if(origin ==1 ||origin ==3){
			teacherVisible=1;
		}
		studentSid=json.optInt("studentSid");
		studentName=json.optString("studentName");
	}
}
