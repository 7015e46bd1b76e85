/*
 * Flat serializable model of one letterbox list entry filled from a JSON object; the opt getters
 * turn missing numeric fields into 0 and missing text fields into empty strings.
 */
package com.evtator.smartcampus.principalLetterbox.json;

import java.io.Serializable;

import org.json.JSONObject;

/**
* @ClassName: BoxBean
* @Description: 领导信箱消息bean
*/
public class BoxBean implements Serializable{
    public int categoryId,id,hide,read;
    public String  categoryName,title,content,modifyTime,createName;

    public String  parentName = null;

    public BoxBean(JSONObject jsonObject){

        id = jsonObject.optInt("id");
        categoryId = jsonObject.optInt("categoryId");
        categoryName = jsonObject.optString("categoryName");
        title = jsonObject.optString("title");
        // org.json's optString turns a JSON null into the text "null", so that text is replaced
        // with an empty string for display.
        if(title != null && title.equals("null")){
            title = "";
        }
        content = jsonObject.optString("content");
        if(content != null && content.equals("null")){
            content = "";
        }
        hide = jsonObject.optInt("hide");
        read = jsonObject.optInt("read");
        modifyTime = jsonObject.optString("modifyTime");
        parentName = jsonObject.optString("parentName");
        // createName takes a non-empty parentName first and reads the createName key only when
        // parentName is empty or the text "null".
        if(parentName == null || parentName.isEmpty() || parentName.equals("null")){
            createName = jsonObject.optString("createName");
        }else{
            createName = parentName;
        }
    }
    public BoxBean(){}
}
