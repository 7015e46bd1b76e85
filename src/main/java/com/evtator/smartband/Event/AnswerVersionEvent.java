/*
 * Holds one string value, answerVerison, behind a plain getter and setter; it is null until set.
 */
package com.evtator.smartband.Event;

//当通过H5修改手环以及获取手环最新地址之后，返回的地址
public class AnswerVersionEvent{
    private String answerVerison;

    public String getAnswerVerison() {
        return answerVerison;
    }

    public void setAnswerVerison(String answerVerison) {
        this.answerVerison = answerVerison;
    }
}
