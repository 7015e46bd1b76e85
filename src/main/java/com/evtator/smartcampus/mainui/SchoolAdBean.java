/*
 * Holds one school advertisement, filled from a JSON object or left empty for the caller.
 */
package com.evtator.smartcampus.mainui;

import java.io.Serializable;

import org.json.JSONObject;

public class SchoolAdBean implements Serializable{

    public SchoolAdBean(JSONObject json) {
        adId = json.optInt("adId");
        adType = json.optInt("adType");
        url = json.optString("url");
        img = json.optString("img");
        // The WeChat fields stay null when absent, while the int fields fall back to 0.
        wxusername = json.optString("wxusername", null);
        wxurl = json.optString("wxurl", null);
    }

    public SchoolAdBean(){}

    public int adId;
    public int adType;
    public String url;
    public String img;
    public String wxusername;   //微信公众号名称
    public String wxurl;   //微信公众号链接
    
    
    
}
