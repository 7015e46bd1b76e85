/*
 * Holds one file entry, an id and a url, from a subject's extend data and reads it from a JSON
 * object; the empty constructor leaves fileId at 0 and url empty.
 */
package com.evtator.smartcampus.schoolcompare;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *科目扩展字段 例如：
 *"extend": {
 *         "exercise": [{
 *             "remark": "备注",
 *             "url": "...",
 *             "fileId": 8
 *         }]
 *     }
 */

public class SubprojectRemarkBean implements Serializable {

    public int fileId;
    public String url = "";

    public SubprojectRemarkBean(JSONObject data){

        fileId = data.optInt("fileId");
        url = data.optString("url");

    }

    public SubprojectRemarkBean() {

    }



}
