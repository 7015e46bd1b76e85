/*
 * Holds the user ids, a command string and an enable flag of one meeting message as a serializable
 * bean.
 */
package com.evtator.smartcampus.parentsMeeting.json;

import java.io.Serializable;

import org.json.JSONObject;

public class MeetingMsgBean implements Serializable {

    public String teacherUserId;
    public String toUserId;
    public int enable;
    public String fromUserId;
    public String cmd;

    public MeetingMsgBean(JSONObject json){}

    public MeetingMsgBean(){}

}
