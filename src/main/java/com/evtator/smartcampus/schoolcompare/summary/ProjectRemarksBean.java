/*
 * Holds one remark record parsed from a JSON object, plus the row's selection flag isSel, and is
 * Serializable so it can be passed whole as an Intent extra.
 */
package com.evtator.smartcampus.schoolcompare.summary;

import com.evtator.smartcampus.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：项目备注Bean
 */
public class ProjectRemarksBean implements Serializable {

    public boolean isSel;

    public int id;
    public String className;
    public String ratingItemName;
    public String remark;
    public String scoreTime;

    public List<String> urlList = new ArrayList<>();

    public ProjectRemarksBean() {

    }

    public ProjectRemarksBean(JSONObject obj) {
        id = obj.optInt("id");
        ratingItemName = obj.optString("ratingItemName");
        remark = obj.optString("remark");

        className = obj.optString("className");
        // Names longer than 10 characters are cut to their first 10, followed by an ellipsis, e.g.
        // a 14-character name becomes 10 characters plus "...", 13 in all.
        if (className != null && className.length() > 10) {
            className = className.substring(0, 10) + "...";
        }
        scoreTime = obj.optString("scoreTime");
        if (scoreTime != null) {
            scoreTime = TimeUtils.getMTime(scoreTime);
        }
        // Entries of fileList that are not JSON objects are skipped; an object without pictureUrl
        // still adds an entry, the empty string that optString returns.
        JSONArray fileArray =  obj.optJSONArray("fileList");
        urlList.clear();
        if(fileArray!=null) {
            for(int i = 0; i < fileArray.length();i++) {
                if(fileArray.optJSONObject(i)!=null) {
                    urlList.add(fileArray.optJSONObject(i).optString("pictureUrl"));
                }
            }
        }
    }

}
