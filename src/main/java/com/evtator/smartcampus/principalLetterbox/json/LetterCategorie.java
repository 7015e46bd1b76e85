/*
 * Serializable letter category: the JSON "value" key fills the numeric value and "infoname" fills
 * the name, defaulting to 0 and empty when absent.
 */
package com.evtator.smartcampus.principalLetterbox.json;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *@ClassName LetterCategorie
 *@Description 信箱类别
 */
public class LetterCategorie implements Serializable{

    public int value;
    public String name;

    public LetterCategorie(JSONObject jsonObject){
        value = jsonObject.optInt("value");
        name = jsonObject.optString("infoname");
    }
    public LetterCategorie(){}
    public LetterCategorie(String name){
        this.name = name;
    }
}
