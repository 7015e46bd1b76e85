/*
 * A serializable record for one invited classmate. The sid and name come from JSON, while the
 * photo, remark and isEdit are filled in later by the evaluation screens.
 */
package com.evtator.smartcampus.evaluation;

import java.io.Serializable;

import org.json.JSONObject;

public class EvaluateInvitedBean  implements Serializable {
    public EvaluateInvitedBean(JSONObject root) {
        // A null root leaves every field at its Java default: sid 0, strings null, isEdit false.
        if(root == null) {
            return;
        }
        sid = root.optInt("sid");
        empname = root.optString("empname");
        photo = null;
        remark = null;
        isEdit = false;
    }

    int sid;
    String empname;//姓名
    String photo;//照片
    String remark;//评语
    /**
     * Set by the adapter's watcher when the text moves away from an existing remark. The save
     * action sends only entries where this is true.
     */
    boolean isEdit;

    @Override
    public String toString() {
        return "EvaluateInvitedBean{" +
                "sid=" + sid +
                ", empname='" + empname + '\'' +
                ", photo='" + photo + '\'' +
                ", remark='" + remark + '\'' +
                ", isEdit='" + isEdit + '\'' +
                '}';
    }
}
