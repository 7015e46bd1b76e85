/*
 * Parses the upload answer text into a ResourceUploadBean, reading each obj item's file id, URL
 * and status.
 */
package com.evtator.inforelease.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ResourceUploadBeanParser {
    /**
     * Returns null if the response cannot be parsed as JSON; obj stays null when the answer has
     * no obj array.
     */
    public static ResourceUploadBean parseResourceUploadBean(String response) {
        // Only a JSONException, raised when the text is not a JSON object, is caught; it is
        // printed and the method falls through to return null.
        try {
            JSONObject jsonObject = new JSONObject(response);
            ResourceUploadBean bean = new ResourceUploadBean();
            bean.code = jsonObject.optInt("code");
            bean.msg = jsonObject.optString("msg");
            JSONArray array = jsonObject.optJSONArray("obj");
            if (array != null) {
                // Items that are not objects are skipped, so obj may hold fewer entries than the
                // answer's array; a missing status reads 0.
                bean.obj = new ArrayList<ResourceUploadobjBean>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    ResourceUploadobjBean objBean = new ResourceUploadobjBean();
                    objBean.fileId = item.optInt("fileId");
                    objBean.url = item.optString("url");
                    objBean.status = item.optInt("status");
                    bean.obj.add(objBean);
                }
            }
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
