/*
 * Builds a student record from a JSON object: symptoms are normalised and an uppercase surname
 * initial comes from PinyinUtils. A local image path is built from sid, the formatted
 * imageLastUpdateTime, grade and staffGroup, and a null JSON leaves every field at its default.
 * fileUrls collects the fileUrl string of each array element: setFileUrls replaces the list and
 * addFileUrls appends to it. Both ignore null or empty arrays.
 */
package com.evtator.smartcampus.diseaseReport.mode;

import android.util.Log;

import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.inforelease.util.TimeUtils;
import com.evtator.smartcampus.utils.StudentHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentDiseaseBean {
    public  int sid;  
    public  String name;
    public  String symptoms;
    public  String familySymptoms; //家长上报症状
    public  String photo;
    public  String ctrlId;
    public  String firstLetter;
    public  int isAbsence = 0;
    public double temperature = 0; //体温
    public double familyTemperature = 0; //家长上报体温
    public int sex = -1;
    public List<String> fileUrls = new ArrayList<String>();
    public String grade;//年级
    public String staffGroup;//班级
    public String imgSavePath; //本地保存路径
    public String imageLastUpdateTime; //网络加载时间

    
    public StudentDiseaseBean(JSONObject json) {
        if(json == null){
            return;
        }
        sid = json.optInt("sid");
        name = json.optString("name");
        symptoms = json.optString("symptoms");
        sex = json.optInt("sex");
        // A literal "null" string read from the JSON becomes an empty string.
        if(symptoms.equalsIgnoreCase("null") || symptoms == null){
            symptoms = "";
        }
        
        photo = json.optString("photo");
        ctrlId = json.optString("ctrlId");
        
        // The else branch sets the initial to "A".
        if(name != null){
            firstLetter = PinyinUtils.getSurnameFirstLetter(name).toUpperCase();
            Log.i("StudentDiseaseBean",name+":"+firstLetter);
        }else{
            firstLetter = "a".toUpperCase();
        }
        // The Android optDouble returns NaN when the key is absent, replacing the 0 default.
        temperature = json.optDouble("temperature");
        grade  = json.optString("grade");
        staffGroup  = json.optString("staffGroup");
        imageLastUpdateTime = json.optString("imageLastUpdateTime");
        // A missing or "null" timestamp is passed to TimeUtils.getTime as an empty string.
        imgSavePath =  StudentHelper.getImageFilePath(String.valueOf(sid),TimeUtils.getTime(imageLastUpdateTime != null && !imageLastUpdateTime.equals("null") ? imageLastUpdateTime : "", "yyyyMMddHHmmss"), grade, staffGroup);

    }
    
    public void setFileUrls(JSONArray fileUrisArray) throws JSONException{
        // This check runs before clear, so a null or empty array keeps the existing URLs instead
        // of wiping them.
        if(fileUrisArray == null || fileUrisArray.length() == 0){
            return;
        }
        fileUrls.clear();
        
        for(int i=0; i < fileUrisArray.length(); i++){
            // getJSONObject throws if an element is not an object; URLs added before that point
            // stay in the already cleared list.
            JSONObject item = fileUrisArray.getJSONObject(i);
            fileUrls.add(item.optString("fileUrl"));
        }
    }
    
    /**
     * Appends without clearing, so a URL that is already present is added again.
     */
    public void addFileUrls(JSONArray fileUrisArray) throws JSONException{
        if(fileUrisArray == null || fileUrisArray.length() == 0){
            return;
        }
        
        for(int i=0; i < fileUrisArray.length(); i++){
            JSONObject item = fileUrisArray.getJSONObject(i);
            fileUrls.add(item.optString("fileUrl"));
        }
    }
}
