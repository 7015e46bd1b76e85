/*
 * Turns JSON response text or an already parsed object into a FindPlanAssignBean holding code, msg
 * and groups.
 */
package com.evtator.inforelease.json;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPlanAssignBeanParser {
    public static FindPlanAssignBean parseFindPlanAssignBean(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            return parseFindPlanAssignBean(jsonObject);
        } catch (JSONException e) {
            // Malformed text is only printed and the method returns null, so callers must check
            // for null.
            e.printStackTrace();
        }

        return null;
    }

    public static FindPlanAssignBean parseFindPlanAssignBean(JSONObject jsonObject) throws JSONException {
        if(jsonObject==null)
            return null;

        FindPlanAssignBean bean = new FindPlanAssignBean();
        // The opt getters do not throw: a missing code becomes 0 and a missing msg or groups
        // becomes an empty string.
        bean.code = jsonObject.optInt("code");
        bean.msg = jsonObject.optString("msg");
        bean.groups = jsonObject.optString("groups");
        return bean;
    }
}
