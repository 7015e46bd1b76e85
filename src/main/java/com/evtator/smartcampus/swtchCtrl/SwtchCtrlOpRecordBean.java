/*
 * Holds one switch-control operation record (terminal, device label, operator, time, result),
 * built either from three plain values or from a JSON object.
 */
package com.evtator.smartcampus.swtchCtrl;

import org.json.JSONObject;

public class SwtchCtrlOpRecordBean {

    String terminalId;
    String device_name;
    String operator;
    String time;
    String result;

    /**
     * terminalId and device_name stay null when this constructor is used.
     */
    public SwtchCtrlOpRecordBean(String operator, String time, String result)
    {
        this.operator = operator;
        this.time = time;
        this.result = result;
    }

    public SwtchCtrlOpRecordBean(JSONObject jsonObject)
    {
        terminalId = jsonObject.optString("terminalId");
	    StringBuilder deviceName = new StringBuilder();
	    String groupname = jsonObject.optString("groupname");
	    if(groupname!=null)deviceName.append(groupname);
	    String remark = jsonObject.optString("remark");
	    // The remark is appended in parentheses only when non-empty, e.g. groupname "A" and remark
	    // "B" give "A(B)", while an empty remark gives "A".
	    if(remark != null && !remark.isEmpty()){
		    deviceName.append("("+remark+")");
	    }
	    device_name = deviceName.toString();
        operator = jsonObject.optString("realname");
        time = jsonObject.optString("operatetime");
        result = jsonObject.optString("opname");
    }
}
