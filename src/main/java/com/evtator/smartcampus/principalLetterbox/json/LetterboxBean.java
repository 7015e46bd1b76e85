/*
 * Detailed letter model parsed from JSON: scalar fields like the list entry's, plus an optional
 * files array split into picture and audio groups. Each group keeps three parallel lists (file
 * beans, ids, params) that stay index-aligned because every accepted file appends to all three
 * lists of its group. Both constructors create every list, so callers can iterate them without
 * null checks.
 */
package com.evtator.smartcampus.principalLetterbox.json;

import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *@ClassName LetterboxBean
 *@Description 领导信箱bean
 */
public class LetterboxBean implements Serializable{

    public int categoryId,id,hide;
    public String  categoryName,title,content,createName,modifyTime,replyName;
    public String  parentName = null;
    public List<RepairFileBean> fileBeans;//录音文件
    public List<RepairFileBean> filePicBeans;//图片文件
    public List<Integer> audioFileIds;
    public List<Integer> picFileIds;
    public List<Integer> audioFileParams;
    public List<Integer> picFileParams;

    public LetterboxBean(JSONObject jsonObject){
        fileBeans = new ArrayList<RepairFileBean>();
        filePicBeans = new ArrayList<RepairFileBean>();
        audioFileIds = new ArrayList<Integer>();
        picFileIds = new ArrayList<Integer>();
        audioFileParams = new ArrayList<Integer>();
        picFileParams = new ArrayList<Integer>();
        id = jsonObject.optInt("id");
        categoryId = jsonObject.optInt("categoryId");
        categoryName = jsonObject.optString("categoryName");
        title = jsonObject.optString("title");
        // Replaces the text "null" that optString gives for a JSON null.
        if(title != null && title.equals("null")){
            title = "";
        }
        content = jsonObject.optString("content");
        if(content != null && content.equals("null")){
            content = "";
        }
        parentName = jsonObject.optString("parentName");
        // A parent name that is present and not "null" overrides the createName key.
        if(parentName == null || parentName.isEmpty() || parentName.equals("null")){
            createName = jsonObject.optString("createName");
        }else{
            createName = parentName;
        }
        modifyTime = jsonObject.optString("modifyTime");
        hide = jsonObject.optInt("hide");
        replyName = jsonObject.optString("replyName");
        JSONArray array = jsonObject.optJSONArray("files");
        if(array != null){
            for(int i = 0; i < array.length(); i ++){
                RepairFileBean bean = new RepairFileBean(array.optJSONObject(i));
                // Entries with fileType 300 go to the picture lists and 301 to the audio lists;
                // any other type is dropped. Example: types [300, 301, 300] give two picture
                // entries and one audio entry.
                if(bean.fileType == 300){
                    filePicBeans.add(bean);
                    picFileIds.add(bean.fileId);
                    // Pictures store 0 as their param so picFileParams stays the same length as
                    // picFileIds.
                    picFileParams.add(0);
                }else if(bean.fileType == 301){
                    fileBeans.add(bean);
                    audioFileIds.add(bean.fileId);
                    audioFileParams.add(bean.fileIdparams);
                }
            }
        }
    }
    public LetterboxBean(){
        fileBeans = new ArrayList<RepairFileBean>();
        filePicBeans = new ArrayList<RepairFileBean>();
        audioFileIds = new ArrayList<Integer>();
        picFileIds = new ArrayList<Integer>();
        audioFileParams = new ArrayList<Integer>();
        picFileParams = new ArrayList<Integer>();
    }
}
