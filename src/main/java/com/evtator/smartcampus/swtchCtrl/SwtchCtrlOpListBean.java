/*
 * Turns an operation-record answer into a code, a message and a list of record beans. A missing
 * code becomes -1, and a missing datas array leaves the list empty. Entries that are not objects
 * are skipped, so recordList can be shorter than datas.
 */
package com.evtator.smartcampus.swtchCtrl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of an operation-record query: its code, message and records ("datas").
 */
public class SwtchCtrlOpListBean {
    public int code;
    public String msg;
    public List<SwtchCtrlOpRecordBean> recordList = new ArrayList<>();

    public SwtchCtrlOpListBean(JSONObject jsonObject) {
        code = jsonObject.optInt("code", -1);
        msg = jsonObject.optString("msg");
        JSONArray datas = jsonObject.optJSONArray("datas");
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject item = datas.optJSONObject(i);
                if (item != null) {
                    recordList.add(new SwtchCtrlOpRecordBean(item));
                }
            }
        }
    }
}
