/*
 * Holds the same prize record as AwardInfo, read from JSON the same way. It adds two counters,
 * surplusNum and exchangeNum, that the JSON constructor never fills.
 */
package com.evtator.smartcampus.prizeMana.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *@details 奖品信息bean
 */

public class AwardListInfo implements Serializable {

    public int badgeNum;
    public int bonusPoint;
    public int clearUpNum;
    public String groupIds;
    public String groupNames;
    public int id;
    public int image;
    public String imgUrl;
    public String name;
    public int order;
    public int status;
    public int stock;
    public String stockShow;
    public int virtual;

    /**
     * Both counters start at 0 and are not read from JSON, so they stay 0 until other code assigns
     * them.
     */
    public int surplusNum = 0;
    public int exchangeNum = 0;


    public AwardListInfo(){

    }


    /**
     * A null object returns early, leaving strings null and ints 0. Otherwise missing keys give 0
     * or an empty string.
     */
    public AwardListInfo(JSONObject jsonObj){
        if(jsonObj==null)
            return;
        badgeNum = jsonObj.optInt("badgeNum");
        bonusPoint =jsonObj.optInt("bonusPoint");
        clearUpNum=jsonObj.optInt("clearUpNum");
        groupIds=jsonObj.optString("groupIds");
        groupNames=jsonObj.optString("groupNames");
        id=jsonObj.optInt("id");
        image=jsonObj.optInt("image");
        imgUrl=jsonObj.optString("imgUrl");
        name=jsonObj.optString("name");
        order=jsonObj.optInt("order");
        status=jsonObj.optInt("status");
        stock=jsonObj.optInt("stock");
        stockShow=jsonObj.optString("stockShow");
        virtual=jsonObj.optInt("virtual");
    }

}
