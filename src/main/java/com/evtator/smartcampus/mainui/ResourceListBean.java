/*
 * Parses a paged resource list response: status code and message, paging numbers, and the datas
 * array turned into ResourceBean items.
 */
package com.evtator.smartcampus.mainui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ResourceListBean {
    int code;
    String msg;
    int fullListSize;
    int page;
    int pageSize;
    List<ResourceBean> datas;
    ResourceListBean(JSONObject jsonObject){
        // Missing numeric fields read as 0.
        code = jsonObject.optInt("code");
        msg = jsonObject.optString("msg");
        fullListSize = jsonObject.optInt("fullListSize");
        page = jsonObject.optInt("page");
        pageSize = jsonObject.optInt("pageSize");
        // datas starts as an empty list and stays empty when the array is absent; entries that are
        // not JSON objects are skipped.
        datas = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray("datas");
        if (array != null){
            for(int i=0;i<array.length();i++){
                JSONObject obj = array.optJSONObject(i);
                if(obj != null){
                    ResourceBean resourceBean = new ResourceBean(obj);
                    datas.add(resourceBean);
                }
            }
        }

    }

}
