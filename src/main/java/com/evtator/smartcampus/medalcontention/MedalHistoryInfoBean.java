/*
 * Holds one medal's history for a student, read from a JSON object; bgColor is not read from the
 * JSON but is set by the grid adapter.
 */
package com.evtator.smartcampus.medalcontention;

import java.io.Serializable;

import org.json.JSONObject;

public class MedalHistoryInfoBean implements Serializable{

    private static String TAG = MedalHistoryInfoBean.class.getSimpleName();
    
    private static final long serialVersionUID = 3969709805419534697L;
    public int medalId;
    public String name;
    public String icon;
    public int classrank=0;
    public int graderank=0;
    /**
     * 1 marks an obtained medal, and the screens treat every other value as not obtained.
     */
    public int isGet;
    public int score=0;
    public String awardTime;
    public int bgColor;
    
    public MedalHistoryInfoBean() {
        
    }
    
    /**
     * jsonObjectData must not be null. Missing keys leave 0 or an empty string, and the keys
     * medalname and isgetmedal fill name and isGet.
     */
    public MedalHistoryInfoBean (JSONObject jsonObjectData) {
        
        medalId = jsonObjectData.optInt("medalId");
        name = jsonObjectData.optString("medalname");
        icon = jsonObjectData.optString("icon");
        score = jsonObjectData.optInt("score");
        classrank = jsonObjectData.optInt("classrank");
        graderank = jsonObjectData.optInt("graderank");
        isGet = jsonObjectData.optInt("isgetmedal");
        awardTime = jsonObjectData.optString("awardTime");
    }
}
