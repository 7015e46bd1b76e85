/*
 * Wraps one command byte and its payload for the band, with an action string and a timeTag built
 * at construction. For resource transfers, setResourceOriginArray cuts each original byte array
 * into packets through BleDataUtils, each sized to the current MTU minus 3. It appends the packets
 * to resourceAfterSpliteArray and counts them in resourceAfterSpliteIndex. No method here advances
 * currentResourceAfterSpliteIndex or clears isAvalable; only their setters and callers change
 * them.
 */
package com.evtator.smartband.beens;

import com.evtator.smartband.BleDataBuild.BandBleManager;
import com.evtator.smartband.BleDataBuild.BleDataUtils;

import java.util.ArrayList;

public class CmdArrayModel {

    private byte cmd;
    private byte[] arr;

    /**
     * Public and not final, so these action names can be reassigned; each holds its own name as
     * text.
     */
    public static String Action_KEEP_ALIVE = "Action_KEEP_ALIVE";
    public static String Action_Del = "Action_Del";
    public static String Action_RESOURCE_DOWNSET = "Action_RESOURCE_DOWNSET";
    public static String Action_Download_Get = "Action_Download_Get";
    private String action;

    private int resourceOriginIndex;
    private ArrayList<byte[]> resourceOriginArray;

    private int resourceAfterSpliteIndex;
    private ArrayList<byte[]> resourceAfterSpliteArray = new ArrayList<>();

    private int currentResourceAfterSpliteIndex;
    public boolean isAvalable = true;
    private String timeTag = "";

    public CmdArrayModel(byte cmd, byte[] arr, String action) {
        this.cmd = cmd;
        this.arr = arr;
        this.action = action;
        long timeStamp = System.currentTimeMillis();
        // Math.random() lies in [0,1), so after the int cast this gives 1 to 100.
        int random = (int) (Math.random() * 100 + 1);
        // The long and the int are added before the string concatenation, so the tag is their sum,
        // not the two numbers written side by side. For example, timeStamp 5000 and random 42 give
        // "5042".
        timeTag = timeStamp + random + "";
    }

    /**
     * Leaves cmd at 0, arr and action null, and timeTag empty. setCmd must come before
     * setResourceOriginArray, because the splitting reads cmd.
     */
    public CmdArrayModel() {

    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public byte getCmd() {
        return cmd;
    }

    public void setCmd(byte cmd) {
        this.cmd = cmd;
    }

    public byte[] getArr() {
        return arr;
    }

    public void setArr(byte[] arr) {
        this.arr = arr;
    }

    public int getResourceOriginIndex() {
        return resourceOriginIndex;
    }

    public void setResourceOriginIndex(int resourceOriginIndex) {
        this.resourceOriginIndex = resourceOriginIndex;
    }

    public ArrayList<byte[]> getResourceOriginArray() {
        return resourceOriginArray;
    }

    public void setResourceOriginArray(ArrayList<byte[]> resourceOriginArray) {
        this.resourceOriginArray = resourceOriginArray;
        // A null or empty list is stored but adds no packets.
        if (resourceOriginArray != null && resourceOriginArray.size() > 0) {
            for (int i = 0; i < resourceOriginArray.size(); i++) {
                byte[] textBytes = resourceOriginArray.get(i);
                // gMtu is read at each call and 3 bytes are held back from every packet size.
                // Every chunk is built with the current cmd.
                ArrayList<byte[]> splitelist = BleDataUtils.getInstance().BuildBleData(cmd, textBytes, BandBleManager.getInstence().gMtu - 3, true);
                if (splitelist != null) {
                    // Appends without clearing, so a second call adds its packets after those of
                    // the first and the count keeps growing. Two arrays that split into 3 and 2
                    // packets leave a count of 5.
                    resourceAfterSpliteArray.addAll(splitelist);
                    resourceAfterSpliteIndex += splitelist.size();
                }
            }
        }
    }

    public int getResourceAfterSpliteIndex() {
        return resourceAfterSpliteIndex;
    }

    public void setResourceAfterSpliteIndex(int resourceAfterSpliteIndex) {
        this.resourceAfterSpliteIndex = resourceAfterSpliteIndex;
    }

    public ArrayList<byte[]> getResourceAfterSpliteArray() {
        return resourceAfterSpliteArray;
    }

    /**
     * Replaces only the list; resourceAfterSpliteIndex keeps its old count.
     */
    public void setResourceAfterSpliteArray(ArrayList<byte[]> resourceAfterSpliteArray) {
        this.resourceAfterSpliteArray = resourceAfterSpliteArray;
    }

    public int getCurrentResourceAfterSpliteIndex() {
        return currentResourceAfterSpliteIndex;
    }

    public void setCurrentResourceAfterSpliteIndex(int currentResourceAfterSpliteIndex) {
        this.currentResourceAfterSpliteIndex = currentResourceAfterSpliteIndex;
    }

    public boolean isAvalable() {
        return isAvalable;
    }

    public void setAvalable(boolean avalable) {
        isAvalable = avalable;
    }

    public String getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
    }
}
