/*
 * Pairs a prize id and name with its exchange count, read from a JSON object.
 */
package com.evtator.smartcampus.prizeMana.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *@details 奖品兑换次数信息bean
 */

public class FavoriteAward implements Serializable {

    public int awardId;
    public int exchangeCount;
    public String awardName;


    public FavoriteAward(){

    }


    /**
     * A null object leaves the counts at 0 and awardName null. Missing keys give 0 or an empty
     * string.
     */
    public FavoriteAward(JSONObject jsonObj){
        if(jsonObj==null)
            return;
        awardId = jsonObj.optInt("awardId");
        exchangeCount =jsonObj.optInt("exchangeCount");
        awardName=jsonObj.optString("awardName");

    }

}
