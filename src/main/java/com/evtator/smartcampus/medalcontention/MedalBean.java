/*
 * Holds one medal's settings parsed from a JSON object, and loads a group's medal list from the
 * server. getMedalData builds the list URL, shows progress through the supplied interface, parses
 * each entry into a MedalBean, and hands the listener a list with in-use medals ahead of the rest.
 */
package com.evtator.smartcampus.medalcontention;

import com.evtator.common.ProgressDialogOpInterface;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.DataResponse;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalBean {
    public String name;
    public String medalId;
    public int inuse;  //是否可用
    public int autoIssue=0; // 是否自动颁发
    public String autoIssueTypeName = "年级";
    
    public int issueScore=0; //积分
    public int issueNum=0; //总数
    public int way = 0; //计算方式
    public String startDate; //徽章开始颁发时间
    public String enddate; //徽章结束颁发时间
    public int delayDay=0; //颁发徽章时长
    
    /**
     * A null object leaves every field at its declared default. With org.json, missing keys give 0
     * for ints and an empty string for strings, so a parsed bean replaces the default type name
     * even when that key is absent.
     */
    public MedalBean(JSONObject jsonObjData) {
        if (jsonObjData == null) return;
        name = jsonObjData.optString("name");
        medalId = jsonObjData.optString("medalId");
        inuse = jsonObjData.optInt("inuse");
        
        autoIssue = jsonObjData.optInt("autoIssue");
        autoIssueTypeName = jsonObjData.optString("autoIssueTypeName");
        issueScore = jsonObjData.optInt("issueScore");
        issueNum = jsonObjData.optInt("issueNum");
        way = jsonObjData.optInt("way");
        delayDay = jsonObjData.optInt("delayDay");
        startDate = jsonObjData.optString("startDate");
        enddate = jsonObjData.optString("enddate");
    }
    
    /**
     * Classifies the issue rule from the two thresholds. Score 50 with count 3 gives 2, score 50
     * with count 0 gives 1, score 0 with count 3 gives 3, and both at 0 or below gives 0.
     */
    public int getAutoIssueType(){
        if (this.issueScore>0&&this.issueNum>0){
            return 2;
        }else if (this.issueScore>0){
            return 1;
        }else if (this.issueNum>0){
            return 3;
        }else {
            return 0;
        }  
    }
    
    /**
     * opInterface is called on both the success and the error path, so it must not be null. listen
     * may be null and is called only on success, so callers get no callback when the request
     * fails.
     */
    public static void getMedalData(String groupId, final ProgressDialogOpInterface opInterface, final DataResponse.Listener<ArrayList<MedalBean>> listen) {
        String url = SmartCampusUrlUtils.getMedalListUrl(groupId);
        opInterface.showProgressDialog();
        Net.JsonListener listener = new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                opInterface.hideProgressDialog();
                JSONArray arrayData = json.optJSONArray("datas");
                ArrayList<MedalBean> list = new ArrayList<>();
                ArrayList<MedalBean> mGetedMedals = new ArrayList<MedalBean>();
                ArrayList<MedalBean> mUnGetMedals = new ArrayList<MedalBean>();
                for (int i = 0; arrayData != null && i < arrayData.length(); i++) {
                    JSONObject jsonObjData = arrayData.optJSONObject(i);
                    if (null != jsonObjData) {
                        MedalBean bean = new MedalBean(jsonObjData);
                        // Only inuse equal to 1 counts as usable. Each group keeps the response
                        // order, since both lists are filled in loop order.
                        if(bean.inuse==1)
                            mGetedMedals.add(bean);
                        else
                            mUnGetMedals.add(bean);
                    }
                }
                //可用的徽章在前，不可用的徽章在后
                list.addAll(mGetedMedals);
                list.addAll(mUnGetMedals);
                if(listen != null) listen.onResponse(list);
            }
            @Override
            public void onError(String message) {
                opInterface.hideProgressDialog();
            }
        };
        Net.instance().getJson(url,listener,  true);
    }
    
}
