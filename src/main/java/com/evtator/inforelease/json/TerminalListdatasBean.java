/*
 * Holds one terminal of the terminal list, built from JSON by parseTerminalListdatasBean. That
 * method hands the lock info to Lockinfo and each switch to TerminalListSwtchBean. The class
 * travels between components as a Parcelable, whose write and read sides must keep the same field
 * order.
 */
package com.evtator.inforelease.json;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One terminal of the terminal list: its id, place, group, lock holder and switches.
 */
public class TerminalListdatasBean implements Parcelable {
    public String terminalid;
    public String remark;
    public String bsgroup;
    public Lockinfo lockInfo;
    public ArrayList<TerminalListSwtchBean> mswtchs;

    /**
     * Missing strings become empty strings; with no "swtchs" array mswtchs stays null.
     */
    public static TerminalListdatasBean parseTerminalListdatasBean(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null)
            return null;

        TerminalListdatasBean bean = new TerminalListdatasBean();
        bean.terminalid = jsonObject.optString("terminalid");
        bean.remark = jsonObject.optString("remark");
        bean.bsgroup = jsonObject.optString("bsgroup");
        // The lock info object is passed on exactly as optJSONObject returns it, so a missing key
        // hands null to Lockinfo.
        bean.lockInfo = Lockinfo.parseLockinfoBean(jsonObject.optJSONObject("lockInfo"));
        JSONArray swtchs = jsonObject.optJSONArray("swtchs");
        // mswtchs stays null when there is no swtchs array. When there is one, entries that are
        // not objects parse to null and are left out, so three entries of which one is a number
        // give two switches.
        if (swtchs != null) {
            bean.mswtchs = new ArrayList<>();
            for (int i = 0; i < swtchs.length(); i++) {
                TerminalListSwtchBean swtch = TerminalListSwtchBean.parseTerminalListSwtchBean(swtchs.optJSONObject(i));
                if (swtch != null) {
                    bean.mswtchs.add(swtch);
                }
            }
        }
        return bean;
    }

    public TerminalListdatasBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in TerminalListdatasBean(Parcel).
        dest.writeString(this.terminalid);
        dest.writeString(this.remark);
        dest.writeString(this.bsgroup);
        // writeParcelable records the class name along with the data, which is why the read side
        // passes Lockinfo's class loader.
        dest.writeParcelable(this.lockInfo, flags);
        // writeTypedList writes a null list as a length of -1, and createTypedArrayList turns that
        // back into null, so a missing switch list is still null after parceling.
        dest.writeTypedList(this.mswtchs);
    }

    protected TerminalListdatasBean(Parcel in) {
        this.terminalid = in.readString();
        this.remark = in.readString();
        this.bsgroup = in.readString();
        this.lockInfo = in.readParcelable(Lockinfo.class.getClassLoader());
        this.mswtchs = in.createTypedArrayList(TerminalListSwtchBean.CREATOR);
    }

    public static final Parcelable.Creator<TerminalListdatasBean> CREATOR = new Parcelable.Creator<TerminalListdatasBean>() {
        @Override
        public TerminalListdatasBean createFromParcel(Parcel source) {
            return new TerminalListdatasBean(source);
        }

        @Override
        public TerminalListdatasBean[] newArray(int size) {
            return new TerminalListdatasBean[size];
        }
    };
}
