/*
 * Holds one subtask's question and answer data, filled either by the field-setting constructors or
 * by parsing a JSON object. The JSON constructor copies scalar fields with opt getters, so missing
 * keys leave 0 or an empty string. It turns filelist into materialList and reads answerdatas by
 * question type: types 1 and 2 keep only the first entry in answerType and options, while type 3
 * maps each entry's answerType to its options in answerList. The adapter reads answerList to
 * decide whether recordings are allowed.
 */
package com.evtator.smartcampus.medalcontention;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskAnswerBean implements Serializable {
    private static final long serialVersionUID = -4356398822529572722L;
    public int type;
    public int score;
    public int subtaskid;
    public String content;
    public String answer = "";
    public List<String> fileIds = new ArrayList<String>();//媒体ids
    public int materialListSize;
    public List<AnswerItemBean> materialList = new ArrayList<AnswerItemBean>();//题目中的媒体文件
    public int testResultId;
    public int getscore;
    public int getscoreTag;
    public String objectiveItemAnswer = "";//表示选择题答案
    public int answerType;//答案类型
    public String options;//具体答案内容
    /**
     * Keyed by answer type. Two entries with the same type keep only the last one's content.
     */
    public HashMap<Integer, String> answerList = new HashMap<Integer, String>();//答案详情，答案类型对应答案内容
    public List<String> checkMaterialIds = new ArrayList<String>();

    public int publishstatus;
    public String name;
    public List<AnswerItemBean> checkResList = new ArrayList<AnswerItemBean>();

    public List<String> correctMaterialIds = new ArrayList<String>();
    public String trueanswer;// 正确答案
    public TaskAnswerBean() {
    }

    public TaskAnswerBean(int subtaskId,int type, int score,String content, String answer) {
        this.subtaskid = subtaskId;
        this.type = type;
        this.score = score;
        this.content = content;
        this.answer = answer;
    }

    /**
     * fileIds is stored as the caller's own list, so later changes to that list are visible here.
     */
    public TaskAnswerBean(int subtaskId,int type, String answer,List<String> fileIds, int materialListSize) {
        this.subtaskid = subtaskId;
        this.type = type;
        this.answer = answer;
        this.fileIds = fileIds;
        this.materialListSize = materialListSize;
    }

    public TaskAnswerBean(JSONObject json) {
        // A null JSON object leaves every field at its declared default, including the empty lists
        // and map.
        if (json == null) {
            return;
        }
        subtaskid = json.optInt("subtaskid");
        testResultId = json.optInt("testResultId");
        type = json.optInt("type");
        score = json.optInt("score");
        getscore = json.optInt("getscore");
        // Filled from the same getscore key as the field above, so both start equal.
        getscoreTag = json.optInt("getscore");
        answer = json.optString("answer");
        publishstatus = json.optInt("publishstatus");
        name = json.optString("name");
        content = json.optString("content");
        trueanswer = json.optString("trueanswer");

        // The list is only cleared and rebuilt when filelist is a non-empty array. Each element is
        // cast to JSONObject, so it is expected to be an object.
        JSONArray filelist = json.optJSONArray("filelist");
        if (filelist != null && filelist.length()>0) {
            materialList.clear();
            for (int j = 0; j < filelist.length(); j++) {
                AnswerItemBean bean = new AnswerItemBean((JSONObject)filelist.opt(j));
                materialList.add(bean);
            }
        }
        //客观题获取答案
        if(type == 1 || type == 2) {
            // Only index 0 of answerdatas is read; any further entries are ignored for these
            // types.
            JSONArray items = json.optJSONArray("answerdatas");
            if (items != null && items.length()>0) {
                JSONObject userItem = (JSONObject) items.opt(0);
                answerType = userItem.optInt("answerType");
                options = userItem.optString("options");
            }
        } else if(type == 3) {//主观题获取答案
            // A missing or empty answerdatas array leaves answerList empty, which makes the
            // adapter's record tile refuse recording.
            JSONArray items = json.optJSONArray("answerdatas");
            if (items != null && items.length() > 0) {
                answerList.clear();
                for (int k = 0; k < items.length(); k++) {
                    JSONObject userItem = (JSONObject) items.opt(k);
                    int answerType = userItem.optInt("answerType");
                    String options = userItem.optString("options");
                    // Entries with no answerType key land under key 0, because optInt returns 0
                    // when the key is absent.
                    answerList.put(answerType, options);
                }
            }
        }
    }

}
