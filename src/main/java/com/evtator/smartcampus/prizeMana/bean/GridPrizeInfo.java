/*
 * Holds one cell record (award, cell label, count, status, terminal and user ids), read from a
 * JSON object whose keys match the field names.
 */
package com.evtator.smartcampus.prizeMana.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *@details 格子奖品信息bean
 */

public class GridPrizeInfo implements Serializable {

    public int awardId;
    public String awardName;
    public String cell;
    public int id;
    public int num;
    public int status;
    public String terminalId;
    /**
     * Kept as the raw string from JSON; it is never parsed into a time value.
     */
    public String updateTime;
    public int userId;


    public GridPrizeInfo(){

    }


    /**
     * Null input returns early with all fields at their defaults. Absent keys give 0 for ints and
     * an empty string for strings.
     */
    public GridPrizeInfo(JSONObject jsonObj){
        if(jsonObj==null)
            return;
        awardId = jsonObj.optInt("awardId");
        awardName =jsonObj.optString("awardName");
        cell=jsonObj.optString("cell");
        id=jsonObj.optInt("id");
        num=jsonObj.optInt("num");
        status=jsonObj.optInt("status");
        terminalId=jsonObj.optString("terminalId");
        updateTime=jsonObj.optString("updateTime");
        userId=jsonObj.optInt("userId");
    }


}
