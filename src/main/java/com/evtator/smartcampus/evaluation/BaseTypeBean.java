/*
 * Serializable option carried in intent extras: a display name plus type, level and rank codes.
 */
package com.evtator.smartcampus.evaluation;

import java.io.Serializable;

import org.json.JSONObject;

public class BaseTypeBean implements Serializable {
    protected String name;
    public int type;
    public int level;
    public int rank;

    protected boolean isSel = false;

    public BaseTypeBean() {
    }

    /**
     * Missing JSON keys fall back to an empty name and zero codes.
     */
    public BaseTypeBean(JSONObject value) {
        name = value.optString("name");
        type = value.optInt("type");
        level = value.optInt("level");
        rank = value.optInt("rank");
    }
}
