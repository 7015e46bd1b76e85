/*
 * Lock record with the locking user's name and id and the lock and unlock times, built from a JSON
 * object and passed between Android components as a Parcelable.
 */
package com.evtator.inforelease.json;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Lockinfo implements Parcelable {
    public String lockuser;
    public int lockuserid;
    public String locktime;
    public String unlocktime;

    /**
     * Returns null for a null object; absent keys give an empty string or 0 instead of an
     * exception.
     */
    public static Lockinfo parseLockinfoBean(JSONObject jsonObject) throws JSONException {
        if(jsonObject==null)
            return null;

        Lockinfo lockinfo = new Lockinfo();
        lockinfo.lockuser = jsonObject.optString("lockuser");
        lockinfo.lockuserid = jsonObject.optInt("lockuserid");
        lockinfo.locktime = jsonObject.optString("locktime");
        lockinfo.unlocktime = jsonObject.optString("unlocktime");

        return lockinfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor must read back in
        // exactly the same order; adding a field means changing both places.
        dest.writeString(this.lockuser);
        dest.writeInt(this.lockuserid);
        dest.writeString(this.locktime);
        dest.writeString(this.unlocktime);
    }

    public Lockinfo() {
    }

    protected Lockinfo(Parcel in) {
        this.lockuser = in.readString();
        this.lockuserid = in.readInt();
        this.locktime = in.readString();
        this.unlocktime = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so the platform can rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<Lockinfo> CREATOR = new Parcelable.Creator<Lockinfo>() {
        @Override
        public Lockinfo createFromParcel(Parcel source) {
            return new Lockinfo(source);
        }

        @Override
        public Lockinfo[] newArray(int size) {
            return new Lockinfo[size];
        }
    };
}
