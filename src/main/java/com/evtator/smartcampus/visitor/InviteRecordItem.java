/*
 * Parses one invitation record from a server JSON object into plain fields, a display string
 * attTime, and a list of invitees as SortModel entries. Missing numbers become 0 and missing
 * strings become empty, as the org.json opt methods return those defaults.
 */
package com.evtator.smartcampus.visitor;

import com.evtator.smartcampus.communicine.json.SortModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteRecordItem implements Serializable {

    private static final long serialVersionUID = 1L;

    int id;
    String content;
    String startDate;
    String endDate;
    String startTime;
    String endTime;
    int auditStatus;
    int status;
    int createType;
    String auditTime;
    String auditAttitude;
    String cancelTime;
    String createTime;

    /**
     * Stays empty only when the object is built with the no-argument constructor; the JSON
     * constructor always overwrites it.
     */
    String attTime = "";

    List<SortModel> visitorList = new ArrayList<SortModel>();


    public InviteRecordItem() {

    }

    public InviteRecordItem(JSONObject object) {

        id = object.optInt("id");
        content = object.optString("content");
        startDate = object.optString("startDate");
        endDate = object.optString("endDate");
        startTime = object.optString("startTime");
        endTime = object.optString("endTime");

        String startTimeTmp = startTime;
        // optString returns "" rather than null for absent keys, so this test always passes; with
        // both keys absent, attTime becomes a single space.
        if ((startDate != null) && (startTimeTmp != null)) {
            // Values of seven or more characters are cut to their first five, so "08:30:00"
            // becomes "08:30"; a six-character value is kept whole.
            if (startTimeTmp.length() > 6) {
                startTimeTmp = startTimeTmp.substring(0, 5);
            }
            attTime = startDate + " " + startTimeTmp;
        }

        auditStatus = object.optInt("auditStatus");
        status = object.optInt("status");
        createType = object.optInt("createType");

        auditTime = object.optString("auditTime");
        auditAttitude = object.optString("auditAttitude");
        cancelTime = object.optString("cancelTime");
        createTime = object.optString("createTime");

        JSONArray jsonArray = object.optJSONArray("inviteesList");
        if (jsonArray != null) {
            for (int i=0;i < jsonArray.length(); i++) {
                JSONObject jsonItem = jsonArray.optJSONObject(i);
                SortModel item = new SortModel(jsonItem,1);
                visitorList.add(item);
            }
        }

    }
}
