/*
 * Serializable record of one student's badge score, ranks and medal state. It is filled either
 * from a JSON object or from a rank, grade rank and score triple.
 */
package com.evtator.smartcampus.medalcontention;

import java.io.Serializable;

import org.json.JSONObject;

public class EyasBadgeScoreBean implements Serializable{
    private static final long serialVersionUID = -2606210509182880794L;
    public int sid;
    public String studentname;
    public int rank;
    public int score;
    public int graderank;
    public int medalid;
    public String mdedelname;
    public int isgetmedal;
    public int way;//评比方式,1 频度统计排序   2 阶梯积分
    public int badgeScore;

    public boolean isTag = false;

    public EyasBadgeScoreBean(){

    }
    /**
     * Missing keys read as 0 or an empty string. A null json throws NullPointerException on the
     * first read.
     */
    public EyasBadgeScoreBean(JSONObject json){
        sid = json.optInt("sid");
        studentname = json.optString("studentname");
        rank = json.optInt("rank");
        score = json.optInt("score");
        graderank = json.optInt("graderank");
        medalid = json.optInt("medalid");
        mdedelname = json.optString("mdedelname");
        isgetmedal = json.optInt("isgetmedal");
        way = json.optInt("way");
        badgeScore = json.optInt("badgeScore", 0);
    }

    /**
     * Every field other than the three given keeps its default.
     */
    public EyasBadgeScoreBean(int rank, int graderank,int score){
        this.rank = rank;
        this.graderank = graderank;
        this.score = score;

    }

}
