/*
 * Holds one selectable score option for a performance item and decides, when it is built, whether
 * it starts selected.
 */
package com.evtator.smartcampus.classInspection;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 绩效考核分值
 */
public class InspectClassSchemeScore implements Serializable {
    public int id;
    public String name; //名称
    public int score; //详情分数
    public int defultchoose;  //1默认选中分值
    public boolean isSel = false;
    public InspectClassSchemeScore() {
    }

    public InspectClassSchemeScore(JSONObject object , int inspectplanItemDetailId) {
        if (object == null) {
            return;
        }
        id = object.optInt("id");
        name = object.optString("name");
        score = object.optInt("score");
        defultchoose = object.optInt("defultchoose");
        // An option starts selected when its id equals the item's detail id, or otherwise when
        // defultchoose is 1. A null object leaves every field at its default.
        if (inspectplanItemDetailId == id) {
            isSel = true;
        } else {
            if (defultchoose == 1) {
                isSel = true;
            } else {
                isSel = false;
            }
        }

    }
}
