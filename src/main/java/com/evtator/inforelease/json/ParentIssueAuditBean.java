/*
 * Serializable school id and status pair, optionally filled from JSON.
 */
package com.evtator.inforelease.json;

import java.io.Serializable;

import org.json.JSONObject;

public class ParentIssueAuditBean implements Serializable {
    public String schoolId;
    public int status;


    public ParentIssueAuditBean(){

    }

    public ParentIssueAuditBean(JSONObject object){
        // A null object leaves both fields at their defaults, null and 0.
        if(object == null)
            return;

        schoolId = object.optString("schoolId");
        status = object.optInt("status");
    }
}
