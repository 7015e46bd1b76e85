/*
 * An invitation record filled from one JSON object; it is Serializable so it can be put into an
 * Intent or Bundle.
 */
package com.evtator.smartcampus.visitor.family;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 家长的一条访客邀请：type 0 待签到(可出示签到码)，1 其他；status "1" 已签到，"0" 未签到
 */
public class VisitorSigninBean implements Serializable {

    public int id;
    public int type;
    public String status;
    public String code;
    public String contact;
    public String inviteTime;
    public String inviteInfo;
    public String inviteName;
    public String checkTime;

    /**
     * The opt getters never throw on missing keys: a missing id or type reads 0 and a missing
     * string reads as empty, so status is compared as text.
     */
    public VisitorSigninBean(JSONObject json) {
        id = json.optInt("id");
        type = json.optInt("type");
        status = json.optString("status");
        code = json.optString("code");
        contact = json.optString("contact");
        inviteTime = json.optString("inviteTime");
        inviteInfo = json.optString("inviteInfo");
        inviteName = json.optString("inviteName");
        checkTime = json.optString("checkTime");
    }
}
