/*
 * Holds a school's name, group id and per-school feature switches and labels, filled from a JSON
 * object whose settings sit under a nested "config" object. Being Serializable, it can be put
 * whole into Intent extras.
 */
package com.evtator.smartcampus.user;

import com.evtator.inforelease.util.PLog;

import java.io.Serializable;

import org.json.JSONObject;

public class SchoolConfigBean implements Serializable
{
    public String schoolName;
    public int schoolGroupId;

    /**
     * These defaults hold only when the constructor gets a null object or no "config" object. Once
     * "config" exists, each missing int key reads as 0 and each missing string key as an empty
     * string.
     */
    public int gradesRank = 0;
    public int badgeRank = 0;
    public int statisticpage = 0;
    public String schoolLogo = null;
    public int useAlarmBell = 0;
    public int meal = 0;
    public int parentAddStudent = 0;
    public int showBadge = 0;
    public int inOutSchoolPushMsg = 0;
    public int outSchool = 0;
    /**
     * The only int field defaulting to 1, but a "config" object lacking parentIssue still sets it
     * to 0.
     */
    public int parentIssue = 1;
    public int timetableShowTeacherName = 0;
    public int videoSchoolPublish = 0;
    public int issueType = 0 ;
    public String appBackground;
    public String schoolMotto;
    public String positiveBadgeAlias = "";
    public String negativeBadgeAlias = "";
    public String teacherhomepagename = "";
    public String parentshomepagename = "";
    public String virtuaParadise = "";
    public int addressBookShowTeacher = 0;
    public int callTeacher = 0;

    @Override
    public String toString() {
        return "SchoolConfigBean{" +
                "schoolGroupId=" + schoolGroupId +
                ", schoolName='" + schoolName + '\'' +
                ", gradesRank=" + gradesRank +
                ", badgeRank=" + badgeRank +
                ", schoolLogo='" + schoolLogo + '\'' +
                ", appBackground='" + appBackground + '\'' +
                ", schoolMotto='" + schoolMotto + '\'' +
                ", meal='" + meal + '\'' +
                ", showBadge='" + showBadge + '\'' +
                ", outSchool='" + outSchool + '\'' +
                ", parentIssue='" + parentIssue + '\'' +
                ", timetableShowTeacherName='" + timetableShowTeacherName + '\'' +
                ", videoSchoolPublish='" + videoSchoolPublish + '\'' +
                ", issueType='" + issueType + '\'' +
                ", positiveBadgeAlias='" + positiveBadgeAlias + '\'' +
                ", negativeBadgeAlias='" + negativeBadgeAlias + '\'' +
                ", statisticpage='" + statisticpage + '\'' +
                '}';
    }

    public SchoolConfigBean(JSONObject obj)
    {
        // A null object leaves every field at its declared default, so schoolName, appBackground
        // and schoolMotto stay null.
        if (obj == null) return;

        PLog.v(obj.toString());
        schoolName = obj.optString("schoolName");
        // optInt yields 0 when schoolGroupId is missing or not numeric, so a 0 here cannot be told
        // apart from an absent id.
        schoolGroupId = obj.optInt("schoolGroupId");
        JSONObject configObj = obj.optJSONObject("config");
        if (configObj != null) {
            gradesRank = configObj.optInt("gradesRank");
            badgeRank = configObj.optInt("badgeRank");
            statisticpage = configObj.optInt("statisticpage");
            // optString returns an empty string for a missing key, so schoolLogo becomes "" rather
            // than keeping its null default.
            schoolLogo = configObj.optString("schoolLogo");
            appBackground = configObj.optString("appBackground");
            schoolMotto = configObj.optString("schoolMotto");
            useAlarmBell = configObj.optInt("useAlarmBell");
            meal = configObj.optInt("meal");
            parentAddStudent = configObj.optInt("parentAddStudent");
            showBadge = configObj.optInt("showBadge");
            inOutSchoolPushMsg = configObj.optInt("inOutSchoolPushMsg");
            outSchool = configObj.optInt("outSchool");
            parentIssue = configObj.optInt("parentIssue");
            timetableShowTeacherName = configObj.optInt("timetableShowTeacherName");
            videoSchoolPublish = configObj.optInt("videoSchoolPublish");
            issueType = configObj.optInt("issueType");
            positiveBadgeAlias = configObj.optString("positiveBadgeAlias");
            negativeBadgeAlias = configObj.optString("negativeBadgeAlias");
            teacherhomepagename = configObj.optString("teacherhomepagename");
            parentshomepagename = configObj.optString("parentshomepagename");
            virtuaParadise = configObj.optString("virtuaParadise");
            addressBookShowTeacher = configObj.optInt("addressBookShowTeacher");
            callTeacher = configObj.optInt("callTeacher");
        }
    }
}
