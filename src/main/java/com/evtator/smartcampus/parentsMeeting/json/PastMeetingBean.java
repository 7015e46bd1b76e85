/*
 * Parses one meeting list entry from JSON. It sets status and statusname by comparing beginTime,
 * moved five minutes earlier, and endTime with the current time. It then forces the ended status
 * when the server's status is 0 or 3, and stores beginTime as epoch milliseconds in millis.
 */
package com.evtator.smartcampus.parentsMeeting.json;

import com.evtator.smartcampus.utils.TimeUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class PastMeetingBean implements Serializable {

    public int id;
    public String name;
    public String beginTime;
    public String endTime;
    public int absentnum;
    /**
     * Stays 0 when no time branch matches and the server status is neither 0 nor 3.
     */
    public int status;//1待开始，2已开始，3已结束
    public String attendstatus;
    public int isseeplayback;
    public int createuserid;
    public int roomId;
    public String statusname;
    public String imgUrl;
    public String videoUrl;
    public int price;
    public long millis;
    public String duration;

    public PastMeetingBean(){}

    public PastMeetingBean(JSONObject json){
        id = json.optInt("id");
        name = json.optString("name");
        beginTime = json.optString("beginTime");
        endTime = json.optString("endTime");
        absentnum = json.optInt("absentnum");
        // The server value is kept apart from status and is used only at the end to force the
        // ended state.
        int storeStatus = json.optInt("status");
        attendstatus = json.optString("attendstatus");
        isseeplayback = json.optInt("isseeplayback");
        createuserid = json.optInt("createuserid");
        roomId = json.optInt("roomId");

        if(beginTime != null && endTime != null){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Subtracting 5*60*1000 = 300000 ms moves the start back five minutes, so a
                // 10:00:00 begin becomes 09:55:00. The switch from status 1 to status 2 therefore
                // happens five minutes before beginTime.
                Date advanceTimeDate = new Date(TimeUtils.string2Date(beginTime).getTime() - 5*60*1000);//提前5分钟
                String advanceTimeString = sdf.format(advanceTimeDate);
                int compareStartTime = TimeUtils.compareTime(advanceTimeString, TimeUtils.getNowTimeString());
                int compareEndTime = TimeUtils.compareTime(endTime, TimeUtils.getNowTimeString());
                // A result of -1 or 0 for the moved start gives status 1. A start result of 1 with
                // an end result of -1 gives status 2. An end result of 1 or 0 gives status 3. The
                // branches are tried in this order, so the start check wins when both could match.
                if(compareStartTime == -1 || compareStartTime == 0){
                    this.status = 1;
                    this.statusname = "待开始";
                }else if(compareStartTime == 1 && compareEndTime == -1){
                    this.status = 2;
                    this.statusname = "已开始";
                }else if(compareEndTime == 1 || compareEndTime == 0){
                    this.status = 3;
                    this.statusname = "已结束";
                }
                // If parsing fails, the stack trace is printed and millis stays 0.
                try {
                    millis =  TimeUtils.getMillis(beginTime, "yyyy-MM-dd HH:mm:ss");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
        }
        // This runs after the time checks and overrides them. optInt returns 0 for a missing
        // status key, so an entry without one is also marked ended.
        if(storeStatus == 0 || storeStatus == 3){ //已结束
            this.status = 3;
            this.statusname = "已结束";
        }
    }

}
