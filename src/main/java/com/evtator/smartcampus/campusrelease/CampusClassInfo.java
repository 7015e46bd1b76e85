/*
 * Describes a class group by id and name, plus a selection count text and an all-selected flag
 * that only the four-argument constructor sets. The JSON constructor leaves selNum and isAll at
 * their defaults.
 */
package com.evtator.smartcampus.campusrelease;

import java.io.Serializable;

import org.json.JSONObject;

public class CampusClassInfo implements Serializable{
    public int groupId;
    public String classname;
    /**
     * Starts non-null so readers need no null check unless a caller passes null.
     */
    public String selNum = "";
    public boolean isAll;

    public CampusClassInfo() {
    }

    public CampusClassInfo(int groupId, String classname, String num, boolean isAll) {
        this.groupId = groupId;
        this.classname = classname;
        this.selNum = num;
        this.isAll = isAll;
    }

    public CampusClassInfo(JSONObject jsonObject) {
        groupId = jsonObject.optInt("groupId");
        classname = jsonObject.optString("classname");
    }
}
