/*
 * Holds one rating item's total score, average score and id, read from a JSON object. A missing
 * number field becomes NaN and a missing id becomes 0, which are the JSONObject opt defaults.
 * Being Serializable lets it travel in an Intent.
 */
package com.evtator.smartcampus.schoolcompare;

import java.io.Serializable;

import org.json.JSONObject;

public class ClassPeroidItemScoreBean implements Serializable{

    public double itemTotalScore;
    public double avgTotalScore;
    public int ratingItemId; 
    
    public ClassPeroidItemScoreBean(JSONObject json){
    	itemTotalScore = json.optDouble("itemTotalScore");
        avgTotalScore = json.optDouble("avgTotalScore");
        ratingItemId = json.optInt("ratingItemId");
    }
	
}
