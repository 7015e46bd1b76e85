/*
 * Builds one day's course schedule from a JSON object with "week", "day" and a "courses" array. It
 * lays out courseList by lesson number, slot index being lesson minus one. The constructor
 * overload picks the layout: the String overload fills eight preset slots; the boolean and
 * single-argument overloads size the list to the highest lesson, leave gaps as null and record the
 * highest morning and afternoon lessons; the int overload keeps courses in array order. Each
 * course object is parsed by the nested MyCourse class. A null JSON object leaves every field at
 * its default, so courseList stays null.
 */
package com.evtator.smartcampus.coursetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherCourseBean {

	public int week;
	public boolean weekEven;
	public String day;
	public ArrayList<MyCourse> courseList;
	public MyCourse myCourse;
	/**
	 * Highest lesson among morning courses (ampm 0), with pmLessonTag doing the same for afternoon
	 * (ampm 1); both stay 0 unless the boolean or single-argument overload finds such courses.
	 */
	public int amLessonTag =0; 
	public int pmLessonTag=0; 
	
	public TeacherCourseBean() {
	}
	
	// Fills eight fixed slots (first four morning, last four afternoon) and places each course at its lesson index
	public TeacherCourseBean(JSONObject jsonObj,String tag) {
		
		if (jsonObj == null)
			return ;
		
		week = jsonObj.optInt("week");
		day = jsonObj.optString("day");
		
		JSONArray courseArray = jsonObj.optJSONArray("courses");
		if(courseArray!=null){
			courseList = new ArrayList<MyCourse>();
			for(int i=0;i<8;i++){
				MyCourse cc ;
				if(i<4){
					cc = new MyCourse(0,0);
				}else{
					cc = new MyCourse(1,0);
				}
				courseList.add(cc);
			}
			for(int i=0;i<courseArray.length();i++){
				MyCourse myCourse = new MyCourse(courseArray.optJSONObject(i)); 
				// A course with lesson 3 replaces slot index 2, and a later course with the same
				// lesson overwrites an earlier one; lessons of 9 or more are skipped.
				if(myCourse.lesson <9)
					courseList.set(myCourse.lesson-1,myCourse);
			}
			
		}
	}
	
	
	
	public TeacherCourseBean(JSONObject jsonObj,boolean tag) {
		
		if (jsonObj == null)
			return ;
		
		week = jsonObj.optInt("week");
		day = jsonObj.optString("day");
		
		JSONArray courseArray = jsonObj.optJSONArray("courses");
		if(courseArray!=null){
			List<MyCourse> allList=new ArrayList<MyCourse>();
			for(int i=0;i<courseArray.length();i++){
				MyCourse myCourse = new MyCourse(courseArray.optJSONObject(i));	
				// Lessons of 100 or more are dropped before sorting, so they never decide how many
				// slots the list gets.
				if(myCourse.lesson<100){
					allList.add(myCourse);
				}		
			}
			// Sort by lesson, highest first
			Collections.sort(allList,new Comparator<MyCourse>() {
				public int compare(MyCourse myc1, MyCourse myc2) {
					if(myc1.lesson>myc2.lesson){
						return -1;
					}else if(myc1.lesson==myc2.lesson){
						return 0;
					}
					else{
						return 1;
					}
				}
			});
			
			// One empty slot per lesson up to the highest lesson
			courseList = new ArrayList<MyCourse>();
		  if(allList.size()>0){
			// After the descending sort the first entry holds the highest lesson, e.g. lessons 2
			// and 5 give five slots with indexes 1 and 4 filled and the other three null.
			for(int j=0; j<allList.get(0).lesson;j++){
				MyCourse mcNull=null; 	
				courseList.add(mcNull);
			}
		  }
		 for(int i=0; i<allList.size();i++){
			if(allList.get(i).ampm==0 && allList.get(i).lesson>amLessonTag){
				amLessonTag = allList.get(i).lesson;
			}
			if(allList.get(i).ampm==1 && allList.get(i).lesson>pmLessonTag){
				pmLessonTag = allList.get(i).lesson;
			}	
			// Only the index equal to lesson minus one matches, so a lesson of zero or below is
			// left out, and among equal lessons the one later in sorted order wins.
			for(int j=0; j<courseList.size();j++){
				if((allList.get(i).lesson-1)==j){
					courseList.set(j, allList.get(i));	
				}
			}	
		 }

		}
	}
	
	/**
	 * Keeps every parsed course in JSON order, with no slots, lesson filter or lesson tags.
	 */
	public TeacherCourseBean(JSONObject jsonObj,int notSetZero) {
		
		if (jsonObj == null)
			return ;
		
		week = jsonObj.optInt("week");
		day = jsonObj.optString("day");
		
		JSONArray courseArray = jsonObj.optJSONArray("courses");
		if(courseArray!=null){
			courseList = new ArrayList<MyCourse>();
			for(int i=0;i<courseArray.length();i++){
				MyCourse myCourse = new MyCourse(courseArray.optJSONObject(i));	
				courseList.add(myCourse);
			}	
		}
	}
	
	/**
	 * Builds the same gap-filled layout and lesson tags as the boolean overload.
	 */
	public TeacherCourseBean(JSONObject jsonObj) {
		if (jsonObj == null)
			return;

		week = jsonObj.optInt("week");
		day = jsonObj.optString("day");
		
		JSONArray courseArray = jsonObj.optJSONArray("courses");
		if(courseArray!=null){
			List<MyCourse> allList=new ArrayList<MyCourse>();
			for(int i=0;i<courseArray.length();i++){
				MyCourse myCourse = new MyCourse(courseArray.optJSONObject(i));	
				if(myCourse.lesson<100){
					allList.add(myCourse);
				}		
			}
			// Sort by lesson, highest first
			Collections.sort(allList,new Comparator<MyCourse>() {
			public int compare(MyCourse myc1, MyCourse myc2) {
				if(myc1.lesson>myc2.lesson){
					return -1;
				}else if(myc1.lesson==myc2.lesson){
					return 0;
				}
				else{
					return 1;
				}
				}
			});
			// One empty slot per lesson up to the highest lesson
			courseList = new ArrayList<MyCourse>();
		  if(allList.size()>0){
			for(int j=0; j<allList.get(0).lesson;j++){
				MyCourse mcNull=null; 	
				courseList.add(mcNull);
			  }
		  }
		 for(int i=0; i<allList.size();i++){
			if(allList.get(i).ampm==0 && allList.get(i).lesson>amLessonTag){
				amLessonTag = allList.get(i).lesson;
			}
			if(allList.get(i).ampm==1 && allList.get(i).lesson>pmLessonTag){
				pmLessonTag = allList.get(i).lesson;
			}	
			for(int j=0; j<courseList.size();j++){
				if((allList.get(i).lesson-1)==j){
					courseList.set(j, allList.get(i));	
				}
			}	
		 }
		}
	}

	/**
	 * One course entry as read from a courses array element; string fields with an initializer
	 * start as empty strings rather than null.
	 */
	public static class MyCourse {
		public int classId;
		public int lesson;
		public int ampm;
		public int absence;
		public String teacherName="";
		public String className="";
		public String sid="";
		public String course;
		public String day;
		public String school="";
		public String classTime;
		public String lessonDesc="";
		
		public MyCourse(JSONObject jsonObj) {
			if (jsonObj == null)
				return ;
			// Missing keys give 0 from optInt and an empty string from optString; the class name
			// is read from the lowercase "classname" key and classId from "classGroupId".
			lesson = jsonObj.optInt("lesson");
			course = jsonObj.optString("course");
			teacherName = jsonObj.optString("teacherName");
			className = jsonObj.optString("classname");
			ampm = jsonObj.optInt("ampm");
			classTime = jsonObj.optString("classTime");
			sid = jsonObj.optString("sid");
			absence = jsonObj.optInt("absence");
			classId = jsonObj.optInt("classGroupId");
			school = jsonObj.optString("school");
			lessonDesc = jsonObj.optString("lessonDesc","");
		}
		
		/**
		 * Placeholder for an empty slot: only ampm and absence are set, lesson stays 0 and course
		 * stays null.
		 */
		public MyCourse(int ampm,int absence){
			this.ampm = ampm;
			this.absence=absence;
		}
		/**
		 * Copies identifying and schedule fields only; teacherName, sid and day keep their initial
		 * values and absence stays 0.
		 */
		public MyCourse(MyCourse mc) {
			this.classId = mc.classId;
			this.ampm = mc.ampm;
			this.lesson = mc.lesson;
			this.className = mc.className;
			this.course = mc.course;
			this.lessonDesc = mc.lessonDesc;
			this.school = mc.school;
			this.classTime = mc.classTime;
		}
	}
}
