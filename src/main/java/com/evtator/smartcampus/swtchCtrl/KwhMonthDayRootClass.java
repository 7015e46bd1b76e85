/*
 * Parses a response holding a code, a message and an array of daily readings into KwhMonthDayData
 * objects. The constructor converts each array entry, copies the entries into an exactly sized
 * array, and sorts that array by time string in ascending order. toJsonObject rebuilds the same
 * shape from the stored fields.
 */
package com.evtator.smartcampus.swtchCtrl;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwhMonthDayRootClass {
    private int code;
    private KwhMonthDayData[] datas;
    private String msg;
    public void setCode(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }
    public void setDatas(KwhMonthDayData[] datas) {
        this.datas = datas;
    }
    public KwhMonthDayData[] getDatas() {
        return datas;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public String getMsg() {
        return msg;
    }

    /**
     * A null object leaves code 0 and datas and msg null. A missing "datas" array also leaves
     * datas null, not empty.
     */
    public KwhMonthDayRootClass(JSONObject jsonObject) {
        if(jsonObject == null)
            return;

        this.code = jsonObject.optInt("code");
        JSONArray array = jsonObject.optJSONArray("datas");
        if(array != null){
            List<KwhMonthDayData> list = new ArrayList<>();
            for(int i=0; i<array.length(); i++){
                // A non-object entry yields null here, which still adds a reading with kwh 0 and
                // time null.
                JSONObject object = array.optJSONObject(i);
                KwhMonthDayData dayData = new KwhMonthDayData(object);
                //单位转化为kwh
                list.add(dayData);
            }

            this.datas = new KwhMonthDayData[list.size()];
            // The array was sized to the list, so toArray fills datas itself rather than
            // allocating a new array.
            list.toArray(datas);
            //顺序排序
            Arrays.sort(datas, new Comparator<KwhMonthDayData>() {
                @Override
                public int compare(KwhMonthDayData o1, KwhMonthDayData o2) {
                    String str1 = o1.getTime();
                    String str2 = o2.getTime();
                    Log.d("KwhMonthDayRootClass", "str1 " + str1 + "str2 " + str2);
                    // A null time counts as equal to every other value, so where such entries end
                    // up depends on the sort's merge order.
                    if(str1 == null || str2 == null){
                        return 0;
                    }
                    // Plain string order is chronological only for zero-padded times: "05" sorts
                    // before "12", but "5" sorts after "12".
                    return o1.getTime().compareTo(o2.getTime());
                }
            });
        }
        this.msg = jsonObject.optString("msg");
    }

    public JSONObject  toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", this.code);
            // A null or empty datas array leaves out the "datas" key entirely.
            if(this.datas != null && this.datas.length > 0) {
                JSONArray jsonArray = new JSONArray();
                for (KwhMonthDayData data : this.datas) {
                    jsonArray.put(data.toJsonObject());
                }
                jsonObject.put("datas", jsonArray);
            }
            jsonObject.put("msg", this.msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
