/*
 * Holds a sender's display name, small photo URL and id, all set once through the single
 * constructor.
 */
package com.evtator.smartcampus.communicine.json;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FromUserBean implements Serializable {
	public String chineseName;
	public String smallPhotoUrl;
	public int id;

	public FromUserBean(String chineseName, String smallPhotoUrl, int id) {
		this.chineseName = chineseName;
		this.smallPhotoUrl = smallPhotoUrl;
		this.id = id;
	}
}
