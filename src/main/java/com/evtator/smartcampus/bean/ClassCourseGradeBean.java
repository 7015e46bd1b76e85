/*
 * Reads one student's grade row from JSON, turning a JSON null level into a Java null.
 */
package com.evtator.smartcampus.bean;

import org.json.JSONObject;

public class ClassCourseGradeBean {
	public int sid;
	public String name;
	public double grades; //成绩
	public int rank; // 排名
	public String level;
	
	public ClassCourseGradeBean(JSONObject json){
		this.sid = json.optInt("sid");
		this.name = json.optString("name");
		// optDouble gives NaN when "grades" is missing or not numeric.
		this.grades = json.optDouble("grades");
		this.rank = json.optInt("rank");
		this.level = json.optString("level");
		// optString renders a JSON null as the text "null", which is turned back into null here; a
		// missing key still gives "".
		if(level!=null && level.equals("null")){
			level=null;
		}
	}
}
