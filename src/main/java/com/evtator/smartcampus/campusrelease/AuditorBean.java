/*
 * Holds one auditor's id, name and image URL, read from a JSON object; the two JSON constructors
 * differ only in which key holds the id.
 */
package com.evtator.smartcampus.campusrelease;

import java.io.Serializable;

import org.json.JSONObject;

public class AuditorBean implements Serializable{
    public int userId;
    public String userName;
    public String imgurl;
    public String letter;       //首字母

    public AuditorBean() {
    }

    public AuditorBean(JSONObject jsonObject) {
        // optInt gives 0 and optString gives "" when a key is missing, so a partial object still
        // builds.
        userId = jsonObject.optInt("userId");
        userName = jsonObject.optString("empname");
        imgurl = jsonObject.optString("imgurl");
    }

    /**
     * The unused int only picks this overload, which reads the id from "checkUserId".
     */
    public AuditorBean(JSONObject jsonObject, int i) {
        userId = jsonObject.optInt("checkUserId");
        userName = jsonObject.optString("empname");
        imgurl = jsonObject.optString("imgurl");
    }
}
