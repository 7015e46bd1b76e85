/*
 * Holds one prize record read from a JSON object, each public field taken from the key of the same
 * name. The no-argument constructor leaves every field at its default.
 */
package com.evtator.smartcampus.prizeMana.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *@details 奖品信息bean
 */

public class AwardInfo implements Serializable {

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


    public AwardInfo(){

    }


    /**
     * Missing keys never throw: optInt gives 0 and optString gives an empty string. A null object
     * returns at once, leaving ints at 0 and strings null.
     */
    public AwardInfo(JSONObject jsonObj){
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
