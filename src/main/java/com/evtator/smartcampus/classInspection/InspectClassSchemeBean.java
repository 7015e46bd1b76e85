/*
 * Parses one inspection scheme item from a JSON object and sets up its starting selection or
 * score. The constructor reads the plain fields and builds the score options from itemdetaillist.
 * It then branches on type: for type 2 it decides which option is selected and records its id and
 * index, and for type 1 it fills in missing initial and current scores. Last, it collects the
 * attached files from resdatas. All fields are public and mutable, so later interaction can change
 * the selection state set here.
 */
package com.evtator.smartcampus.classInspection;

import com.evtator.smartcampus.flower.UploadFileBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 方案项
 */
public class InspectClassSchemeBean implements Serializable {

    public int id;
    public String name; //名称
    public int type; //类型 1努力区间，2绩效考核
    public int maxScore; //最大分数
    public int minScore;
    public int initScore;
    public int operateStep; //操作步距
    public int score;
    public int evidenceway; //计分方式
    public int inspectplanItemId;
    public int inspectplanItemDetailId; //绩效分数id
    /**
     * Set only in the type 2 branch, from the option flagged defultchoose; stays 0 when no option
     * carries the flag.
     */
    public int defultSelId;
    public String remark="";
    /**
     * Name of the option whose id equals inspectplanItemDetailId as read from JSON; stays empty
     * when no option matches.
     */
    public String itemdetailname = "";
    public List<InspectClassSchemeScore> inspectClassSchemeScoreList = new ArrayList<>();
    public ArrayList<UploadFileBean> fileBeans = new ArrayList<>();
    /**
     * Index into inspectClassSchemeScoreList, where -1 means no index was recorded.
     */
    public int checkedPosition = -1;
    public int defultPosition = -1;
    public boolean scoreChangeIsDefault = true;
    public boolean isShowRemark = false;

    public InspectClassSchemeBean() {
    }

    public InspectClassSchemeBean(JSONObject object) {
        id = object.optInt("id");
        name = object.optString("name");
        type = object.optInt("type");
        maxScore = object.optInt("maxScore");
        minScore = object.optInt("minScore");
        // -999 marks a key missing from the JSON, so the type 1 branch below can tell it apart
        // from a real value and fill it in.
        initScore = object.optInt("initScore", -999);
        operateStep = object.optInt("operateStep");
        score = object.optInt("score", -999);
        evidenceway = object.optInt("evidenceway");
        remark = object.optString("remark");
        inspectplanItemId = object.optInt("inspectplanItemId");
        inspectplanItemDetailId = object.optInt("inspectplanItemDetailId");  //评估等级，只针对绩效项
        JSONArray detailArray = object.optJSONArray("itemdetaillist");
        if (detailArray != null) {
            for(int i=0; i < detailArray.length(); i++) {
                if (detailArray.optJSONObject(i) != null) {
                    // Each option gets the item's detail id so that it can preset its own isSel.
                    InspectClassSchemeScore bean = new  InspectClassSchemeScore(detailArray.optJSONObject(i), inspectplanItemDetailId);
                    inspectClassSchemeScoreList.add(bean);
                    if (inspectplanItemDetailId == bean.id) {
                        itemdetailname = bean.name;
                    }
                }
            }
        }

        if (type == 2) {
            if (inspectplanItemDetailId <= 0){
                if (inspectClassSchemeScoreList != null) {
                    int defultposition = -1;
                    // Inside this block this local hides the maxScore field. It tracks the highest
                    // option score seen, starting below any non-negative score.
                    int maxScore = -1;
                    int position = -1;
                    //防止出错取默认值
                    for(int i = 0; i < inspectClassSchemeScoreList.size(); i++) {
                        // When several options are flagged, the last one wins for every id and
                        // position set here.
                        if (inspectClassSchemeScoreList.get(i).defultchoose == 1) {
                            defultSelId = inspectClassSchemeScoreList.get(i).id;
                            inspectplanItemDetailId = inspectClassSchemeScoreList.get(i).id;
                            checkedPosition = i;
                            defultPosition = i;
                            defultposition = i;
                        }

                        // The strict comparison keeps the first of equal highest scores; for
                        // example, scores 3, 5, 5 give position 1.
                        if (inspectClassSchemeScoreList.get(i).score > maxScore) {
                            maxScore = inspectClassSchemeScoreList.get(i).score;
                            position = i;
                        }
                    }

                    // Fallback when no option is flagged: the highest-scoring option becomes both
                    // the default and the selection, while checkedPosition and defultPosition keep
                    // -1.
                    if (defultposition == -1 && (position > -1 && inspectClassSchemeScoreList.size() > position)) {
                        inspectClassSchemeScoreList.get(position).defultchoose = 1;
                        inspectClassSchemeScoreList.get(position).isSel = true;
                        inspectplanItemDetailId = inspectClassSchemeScoreList.get(position).id;
                    }
                }
            } else {
                // A detail id already came from JSON, so this loop records the flagged option. It
                // also resets isSel so that only options whose id matches inspectplanItemDetailId
                // stay selected, replacing the flag-based preset from the option constructor.
                for(int i = 0; i < inspectClassSchemeScoreList.size(); i++) {
                    if (inspectClassSchemeScoreList.get(i).defultchoose == 1) {
                        defultSelId = inspectClassSchemeScoreList.get(i).id;
                        checkedPosition = i;
                        // defultPosition is recorded here only when evidenceway is 3.
                        if (evidenceway == 3) {
                            defultPosition = i;
                        }
                    }

                    if (inspectplanItemDetailId == inspectClassSchemeScoreList.get(i).id) {
                        inspectClassSchemeScoreList.get(i).isSel = true;
                     } else {
                        inspectClassSchemeScoreList.get(i).isSel = false;
                    }
                }
            }
        } else if (type == 1) {
            if (initScore == -999) {  //如果后台没有设置初始值，将设置为最大值
                // Here maxScore is the field, because the hiding local exists only in the type 2
                // block. Example: maxScore 10 with neither initScore nor score in the JSON gives
                // initScore 10 and score 10.
                initScore = maxScore;
            }

            if (score == -999) { //初始化分数
                score = initScore;
            }
        }



        JSONArray resdatasArray = object.optJSONArray("resdatas");
        if (resdatasArray != null) {
            for(int i=0; i < resdatasArray.length(); i++) {
                if (resdatasArray.optJSONObject(i) != null) {
                    fileBeans.add(new UploadFileBean(resdatasArray.optJSONObject(i), 0));
                }
            }
        }
    }
}
