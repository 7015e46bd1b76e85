/*
 * Holds an automatic medal task parsed from a JSON object: the student's score and task score, the
 * award thresholds issueScore and issueNum, the rank, the task name and date range, and a list of
 * badges. Every field is read with an opt getter, so a missing number becomes 0 and a missing
 * string becomes empty. Both dates pass through TimeUtils.sToD before they are stored.
 */
package com.evtator.smartcampus.medalcontention;

import com.evtator.smartcampus.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自动颁章任务信息
 */
public class AutotaskInfo implements Serializable {
    public int score = 0;
    public int issueNum = 0;
    public int rank = 0;
    public int issueScore = 0;
    public List<MedalBadge> badgelist = new ArrayList<>();
    public String startDate = "";
    public String endDate = "";
    public String name = "";
    public int autoIssue = 0; // 自动颁章
    public String autoIssueTypeName = "年级"; // 自动颁章排名类型名称
    public int taskscore = 0; //任务积分

    /**
     * Not static, so each MedalBadge keeps a reference to its enclosing AutotaskInfo; its title is
     * what the details screen lists.
     */
    class MedalBadge {
        public int id = 0;
        public int badgeId = 0;
        public String remark = ""; //评语
        public String name = "";
        public String title = "";

        public MedalBadge() {
        }

        public MedalBadge(JSONObject object) {
            id = object.optInt("id");
            badgeId = object.optInt("badgeId");
            remark = object.optString("remark");
            name = object.optString("name");
            title = object.optString("title");
        }
    };

    public AutotaskInfo() {

    }

    public AutotaskInfo(JSONObject object) {
        score = object.optInt("score");
        issueNum = object.optInt("issueNum");
        issueScore = object.optInt("issueScore");
        rank = object.optInt("rank");
        name = object.optString("name");
        startDate = object.optString("startDate");
        startDate = TimeUtils.sToD(startDate);
        endDate = object.optString("endDate");
        endDate = TimeUtils.sToD(endDate);
        autoIssue = object.optInt("autoIssue");
        // Overwrites the 年级 default, so that default survives only with the no-argument
        // constructor; a missing key gives an empty string.
        autoIssueTypeName = object.optString("autoIssueTypeName");
        taskscore = object.optInt("taskscore");

        JSONArray array = object.optJSONArray("badgelist");
        // A missing array leaves badgelist empty, and null entries are skipped.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.optJSONObject(i);
                if (temp != null) {
                    badgelist.add(new MedalBadge(temp));
                }
            }
        }
    }
}
