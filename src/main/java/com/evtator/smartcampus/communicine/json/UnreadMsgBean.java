/*
 * Carries a friend id and its unread message count from JSON; missing keys or a null object leave
 * both at 0.
 */
package com.evtator.smartcampus.communicine.json;

import org.json.JSONObject;

public class UnreadMsgBean {

	public int friendId;
	public int unreadMessageNumber;
	
	public UnreadMsgBean() {
		super();
	}

	public UnreadMsgBean(JSONObject json) {
		if (json == null) {
			return;
		}
		
		friendId = json.optInt("friendId");
		unreadMessageNumber = json.optInt("unreadMessageNumber");
	}


}
