/*
 * Holds one switch of a terminal, built from JSON by parseTerminalListSwtchBean and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the six
 * fields in the same order, and CREATOR rebuilds instances from a Parcel.
 */
package com.evtator.inforelease.json;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One switch of a terminal: its number, on/off status and automatic cut-off settings.
 */
public class TerminalListSwtchBean implements Parcelable {
    public int swtch;
    public int status;
    public int autoCutOffKwh;
    public int autoCutOffPwr;
    public double kwhThreshold;
    public double pwrThreshold;

    /**
     * Missing keys read as 0; a missing limit reads NaN, which the switch's screen shows as not
     * set.
     */
    public static TerminalListSwtchBean parseTerminalListSwtchBean(JSONObject jsonObject) {
        // A null object gives null, which TerminalListdatasBean uses to skip array entries that
        // are not objects.
        if (jsonObject == null)
            return null;

        TerminalListSwtchBean bean = new TerminalListSwtchBean();
        bean.swtch = jsonObject.optInt("swtch");
        bean.status = jsonObject.optInt("status");
        bean.autoCutOffKwh = jsonObject.optInt("autoCutOffKwh");
        bean.autoCutOffPwr = jsonObject.optInt("autoCutOffPwr");
        // Unlike the int fields, the two limits never read 0 when missing, so a real limit of 0
        // stays distinct from an unset one.
        bean.kwhThreshold = jsonObject.optDouble("kwhThreshold");
        bean.pwrThreshold = jsonObject.optDouble("pwrThreshold");
        return bean;
    }

    public TerminalListSwtchBean() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in TerminalListSwtchBean(Parcel).
        dest.writeInt(this.swtch);
        dest.writeInt(this.status);
        dest.writeInt(this.autoCutOffKwh);
        dest.writeInt(this.autoCutOffPwr);
        dest.writeDouble(this.kwhThreshold);
        dest.writeDouble(this.pwrThreshold);
    }

    /**
     * Reads in the same order that writeToParcel writes, four ints and then two doubles; a NaN
     * limit survives the round trip unchanged.
     */
    protected TerminalListSwtchBean(Parcel in) {
        this.swtch = in.readInt();
        this.status = in.readInt();
        this.autoCutOffKwh = in.readInt();
        this.autoCutOffPwr = in.readInt();
        this.kwhThreshold = in.readDouble();
        this.pwrThreshold = in.readDouble();
    }

    public static final Parcelable.Creator<TerminalListSwtchBean> CREATOR = new Parcelable.Creator<TerminalListSwtchBean>() {
        @Override
        public TerminalListSwtchBean createFromParcel(Parcel source) {
            return new TerminalListSwtchBean(source);
        }

        @Override
        public TerminalListSwtchBean[] newArray(int size) {
            // Returns an array of the requested size with empty slots, as Parcelable.Creator
            // requires.
            return new TerminalListSwtchBean[size];
        }
    };
}
