/*
 * One notification parsed from a server JSON object, Serializable so it can travel in Intent
 * extras. The JSON constructor uses opt getters, so missing keys give 0 or empty strings rather
 * than exceptions. It splits group ids and names and builds the attachment list. It also joins the
 * sids of confirmInfos entries with confirmed equal to 1 into confirmSids. getShowTime turns
 * createTime into display text.
 */
package com.evtator.smartcampus.notify;

import com.evtator.inforelease.util.TimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyBean implements Serializable{

    /**
     * A fixed serialVersionUID lets a bean serialized into an Intent deserialize with this class.
     */
    private static final long serialVersionUID = 4790560186914461581L;

    public int id;
    public int type;
    public String title;
    public String content;
    public int status;
    public int confirm;  
    public String endTime;    
    public String createTime; 
    public String modifyTime;
    public int unconfirmedCount; 
    public int    teacherId = 0;
    public String teacherName = "";
   
    public String[] groupIds;
    public String[] groupNames;
    public List<NotifyPicBean> picBeans = new ArrayList<NotifyPicBean>();
    /**
     * Comma-separated sids, empty by default; the list and detail screens treat empty as nothing
     * to confirm.
     */
    public String confirmSids = "";
    
    public NotifyBean(){
        
    }
    
    public NotifyBean(JSONObject notify){
        // A null object leaves every field at its default.
        if(notify == null){
            return;
        }
        id = notify.optInt("id");
        type = notify.optInt("type");
        title = notify.optString("title");
        content = notify.optString("content");
        // org.json's optString returns the text "null" for a JSON null, so that text is turned
        // back into a real null for content; title is not treated this way.
        if(content!=null && content.equals("null")){
            content = null;
        }
        confirm = notify.optInt("confirm");
        endTime = notify.optString("endTime");
        createTime = notify.optString("createTime");
        modifyTime = notify.optString("modifyTime");
        teacherId = notify.optInt("teacherId");
        teacherName = notify.optString("teacherName");
        unconfirmedCount = notify.optInt("unconfirmedCount");
        
        // E.g. "3,5" gives {"3","5"} and "7" gives {"7"}, while "" or "null" leave the array null.
        String groupIdsStr = notify.optString("groupIds");
        if(groupIdsStr != null){
            if(groupIdsStr.contains(",")){
                groupIds = groupIdsStr.split(",");
            }else if(!groupIdsStr.isEmpty() && !groupIdsStr.equals("null")){
                groupIds = new String[1];
                groupIds[0] = groupIdsStr;
            }
        }
        String groupNamesStr = notify.optString("groupShowNames");
        if(groupNamesStr != null){
            if(groupNamesStr.contains(",")){
                groupNames = groupNamesStr.split(",");
            }else if(!groupNamesStr.isEmpty() && !groupNamesStr.equals("null")){
                groupNames = new String[1];
                groupNames[0] = groupNamesStr;
            }
        }
        
        JSONArray picArray = notify.optJSONArray("files");
        //保存图片资源id
        if (picArray!=null && picArray.length()>0) {
            for (int i = 0; i < picArray.length(); i++) {
                JSONObject pic = picArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (pic!=null) {
                    NotifyPicBean npc = new NotifyPicBean(pic);
                    picBeans.add(npc);
                }
            }
        }
        
        JSONArray confirmArray = notify.optJSONArray("confirmInfos");
        if(confirmArray != null && confirmArray.length()>0){
            for (int i=0;i<confirmArray.length();i++) {
                JSONObject confirmObj = confirmArray.optJSONObject(i);
                if(confirmObj == null){
                    continue;
                }
                // E.g. entries {sid 11, confirmed 1}, {sid 12, confirmed 0} and {sid 13, confirmed
                // 1} give "11,13"; entries with an empty sid are skipped.
                int isConfirmed = confirmObj.optInt("confirmed");
                if(1 != isConfirmed){
                    continue;
                }
                String sid = confirmObj.optString("sid");
                if(sid.isEmpty()){
                    continue;
                }
                if(confirmSids.isEmpty()){
                    confirmSids = sid;
                }else{
                    confirmSids += ("," + sid);
                }
            }
        }
    }

    /**
     * Formats today and createTime with the same date pattern; if they match, only the time of day
     * from createTime is returned, otherwise its date.
     */
    public String getShowTime(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(TimeUtils.FORMAT_yyyy_MM_dd);
        String today = sdf.format(date);
        
        String time = TimeUtils.getDate(createTime, TimeUtils.FORMAT_yyyy_MM_dd);
        if(time.equals(today)){
            time = TimeUtils.getDate(createTime, TimeUtils.FORMAT_HH_mm);
        }
        return time;
    }
    
}
