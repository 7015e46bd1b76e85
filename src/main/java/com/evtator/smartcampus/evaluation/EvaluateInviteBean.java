/*
 * A serializable holder for one invitee's sid and name, parsed from a JSON object. The photo
 * always starts null.
 */
package com.evtator.smartcampus.evaluation;

import java.io.Serializable;

import org.json.JSONObject;

//被邀请人的结构体

public class EvaluateInviteBean implements Serializable {

    int sid;
    String empname;
    String photo;

    @Override
    public String toString() {
        return "EvaluateInviteBean{" +
                "sid=" + sid +
                ", empname='" + empname + '\'' +
                ", photo='" + photo + '\'' +
                '}';
    }

    public EvaluateInviteBean(JSONObject root) {
        sid = root.optInt("sid");
        empname = root.optString("empname");
        photo = null;
    }
}
