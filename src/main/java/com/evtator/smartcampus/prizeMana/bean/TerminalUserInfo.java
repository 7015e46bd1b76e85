/*
 * Holds one terminal user's profile (id, names, phone, role, school id, staff code, avatar URL),
 * read from a JSON object whose keys match the field names.
 */
package com.evtator.smartcampus.prizeMana.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *@details 终端人员信息bean
 */

public class TerminalUserInfo implements Serializable {

    public int userId;//用户id
    public String userName;//用户名
    public String realName;//真实名称
    public String phoneNum;//联系电话
    public String role;//身份
    public int sid;//学校
    public String staffCode;// 工号
    /**
     * idSec and ctrlId are copied as plain strings with no further handling.
     */
    public String idSec;
    public String ctrlId;
    public String imgUrl;//头像


    public TerminalUserInfo(){

    }


    /**
     * Null input returns early and leaves every field at its default. Missing keys give 0 for
     * userId and sid and empty strings for the rest.
     */
    public TerminalUserInfo(JSONObject jsonObj){
        if(jsonObj==null)
            return;
        userId= jsonObj.optInt("userId");
        userName =jsonObj.optString("userName");
        realName=jsonObj.optString("realName");
        phoneNum=jsonObj.optString("phoneNum");
        role=jsonObj.optString("role");
        sid=jsonObj.optInt("sid");
        staffCode=jsonObj.optString("staffCode");
        idSec=jsonObj.optString("idSec");
        ctrlId=jsonObj.optString("ctrlId");
        imgUrl=jsonObj.optString("imgUrl");

    }
}
