/*
 * Parses a meeting detail JSON object into the meeting's name, its begin and end time strings,
 * three integer flags, and lists of appointed parents, classes and teachers. Each list is filled
 * from its own JSON array, and entries that are not JSON objects are skipped. Each remaining entry
 * is built by the matching inner bean's JSON constructor. Because the outer bean and its inner
 * entries are all Serializable, they can be written out together.
 */
package com.evtator.smartcampus.parentsMeeting.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingDetailBean implements Serializable{

    public String name;
    public String beginTime;
    public String endTime;
    /**
     * These starting values survive only the no-arg constructor or a null JSON object. The JSON
     * constructor replaces each one with optInt, which gives 0 for a missing key, so isallowspeak
     * then becomes 0 rather than 1.
     */
    public int isallowvideo = 0;
    public int isallowspeak = 1;
    public int issingleparentattend = 0;
    public List<MeetingStudent> appointparnets = new ArrayList<>();
    public List<MeetingClass> meetingClass = new ArrayList<>();
    public List<MeetingTeacher> appointteachers = new ArrayList<>();

    public MeetingDetailBean(){}

     public MeetingDetailBean(JSONObject json){
       // A null object leaves every field at its starting value, and the lists stay empty but not
       // null.
       if(json == null) return;
       name = json.optString("name");
       beginTime = json.optString("beginTime");
       endTime = json.optString("endTime");
       isallowvideo = json.optInt("isallowvideo");
       isallowspeak = json.optInt("isallowspeak");
       issingleparentattend = json.optInt("issingleparentattend");
       // The key is read with the spelling "appointparnets", the same as the field name.
       JSONArray appointparnets = json.optJSONArray("appointparnets");
       if(appointparnets != null){
           for(int i = 0; i < appointparnets.length(); i++){
              JSONObject item = appointparnets.optJSONObject(i);
              if(item != null) {
                  this.appointparnets.add(new MeetingStudent(appointparnets.optJSONObject(i)));
              }
           }
       }
       // Classes come under the key "classs" and are stored in meetingClass.
       JSONArray classs = json.optJSONArray("classs");
       if(classs != null){
           for(int i = 0; i < classs.length(); i++){
               JSONObject item = classs.optJSONObject(i);
               if(item != null) {
                   this.meetingClass.add(new MeetingClass(classs.optJSONObject(i)));
               }
           }
       }
       JSONArray appointteachers = json.optJSONArray("appointteachers");
       if(appointteachers != null){
           for(int i = 0; i < appointteachers.length(); i++){
               JSONObject item = appointteachers.optJSONObject(i);
               if(item != null) {
                   this.appointteachers.add(new MeetingTeacher(appointteachers.optJSONObject(i)));
               }
           }
       }
    }

    /**
     * As non-static inner classes, each instance holds a reference to its enclosing
     * MeetingDetailBean. It must be created through one, and Java serialization writes the
     * enclosing bean along with it.
     */
    public class MeetingStudent implements Serializable{

       public String name;
       public String groupname;
       public int sid;

        public MeetingStudent(){}

        /**
         * There is no null check here. The outer loops call this constructor only with non-null
         * items.
         */
        public MeetingStudent(JSONObject json){
            name = json.optString("name");
            groupname = json.optString("groupname");
            sid = json.optInt("sid");
        }

    }

    public class MeetingClass implements Serializable{

        public String groupname;
        public int groupId;

        public MeetingClass(){}

        public MeetingClass(JSONObject json){
            groupname = json.optString("groupname");
            // groupId is read from the JSON key "sid", the same key the student and teacher
            // entries use for their sid.
            groupId = json.optInt("sid");
        }

    }

    public class MeetingTeacher implements Serializable{

        public String name;
        public int sid;

        public MeetingTeacher(){}

        public MeetingTeacher(JSONObject json){
            name = json.optString("name");
            sid = json.optInt("sid");
        }

    }

}
