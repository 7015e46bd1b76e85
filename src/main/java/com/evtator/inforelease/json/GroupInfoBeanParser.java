/*
 * Parses a group lookup response from text or a JSON object: the outer object gives code and msg,
 * and its nested obj is mapped to a GroupInfo with pid, id and name.
 */
package com.evtator.inforelease.json;

import com.evtator.inforelease.plan.create.GroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoBeanParser {
    public static GroupInfoBean parseGroupInfoBean(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            return parseGroupInfoBean(jsonObject);
        } catch (JSONException e) {
            // Invalid JSON text is printed and null is returned instead of an exception.
            e.printStackTrace();
        }
        return null;
    }

    public static GroupInfoBean parseGroupInfoBean(JSONObject jsonObject) throws JSONException {
        if(jsonObject == null)
            return null;

        GroupInfoBean groupPlanBean = new GroupInfoBean();
        // optJSONObject gives null when obj is absent or not an object; parseGroupInfo then
        // returns null, so obj stays null while code and msg are still filled.
        JSONObject groupplanDetailBeanObject = jsonObject.optJSONObject("obj");
        groupPlanBean.obj = parseGroupInfo(groupplanDetailBeanObject);
        groupPlanBean.code = jsonObject.optInt("code");
        groupPlanBean.msg = jsonObject.optString("msg");
        return groupPlanBean;
    }

    public static GroupInfo parseGroupInfo(JSONObject jsonObject){
        if(jsonObject==null)
            return null;

        GroupInfo info = new GroupInfo();
        // Missing pid or id become 0 and a missing name becomes an empty string.
        info.setPid(jsonObject.optInt("pid"));
        info.setId(jsonObject.optInt("id"));
        info.setName(jsonObject.optString("name"));
        return info;
    }
}
