/*
 * Pairs a sent letter with its reply from the "send" and "reply" arrays and uses only the first
 * object of each; a missing, empty or non-object entry leaves that side as an empty LetterboxBean,
 * so neither field is null after construction.
 */
package com.evtator.smartcampus.principalLetterbox.json;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@ClassName LetterboxReplyBean
 *@Description 信和回信都在这里，可能有时候会漏掉其中一个，所以需要做过滤判断
 */
public class LetterboxReplyBean implements Serializable{

    public LetterboxBean sendLetterboxBean;
    public LetterboxBean replyLetterboxBean;

    public LetterboxReplyBean(){
        sendLetterboxBean =  new LetterboxBean();
        replyLetterboxBean =  new LetterboxBean();
    }

    public LetterboxReplyBean(JSONObject jsonObject){
        sendLetterboxBean =  new LetterboxBean();
        replyLetterboxBean =  new LetterboxBean();
        JSONArray sendArray = jsonObject.optJSONArray("send");
        if(sendArray != null && sendArray.optJSONObject(0) != null){
            sendLetterboxBean =  new LetterboxBean(sendArray.optJSONObject(0));
        }
        JSONArray replyArray = jsonObject.optJSONArray("reply");
        if(replyArray != null && replyArray.optJSONObject(0) != null){
            replyLetterboxBean =  new LetterboxBean(replyArray.optJSONObject(0));
        }
    }
}
