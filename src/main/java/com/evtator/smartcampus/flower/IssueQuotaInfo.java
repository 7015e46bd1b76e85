/*
 * Holds a teacher's flower-issuing limits and counts, read from JSON: monthly and weekly totals,
 * and negative flowers for the day.
 */
package com.evtator.smartcampus.flower;

import java.io.Serializable;

import org.json.JSONObject;

public class IssueQuotaInfo implements Serializable {
    public int monthMaxNum = 0; //老师本月最多能发的小红花数量
    public int issueMonthNum = 0;//老师本月已发的小红花数量
    public int weekMaxNum = 0;//老师本周最多能发的小红花数量
    public int issueWeekNum = 0;//老师本周已发的小红花数量
    public int dayMaxNegativeNum = 0;//老师今日最多能发的负面小红花数量
    public int issueDayNegativeNum = 0;//老师今日已发的负面小红花数量

    public IssueQuotaInfo() {
    }

    /**
     * A null object or a missing key leaves the field at 0, since optInt returns 0 when a key is
     * absent.
     */
    public IssueQuotaInfo(JSONObject obj) {
        if (obj == null) {
            return;
        }
        monthMaxNum = obj.optInt("monthMaxNum");
        issueMonthNum = obj.optInt("issueMonthNum");
        weekMaxNum = obj.optInt("weekMaxNum");
        issueWeekNum = obj.optInt("issueWeekNum");
        dayMaxNegativeNum = obj.optInt("dayMaxNegativeNum");
        issueDayNegativeNum = obj.optInt("issueDayNegativeNum");
    }


}
