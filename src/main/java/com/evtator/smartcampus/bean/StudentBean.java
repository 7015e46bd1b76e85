/*
 * Parses one student JSON object into public fields and works out where the student's photo is
 * saved. Text fields pass through optText, so absent or JSON-null values become null; numbers
 * default to 0 (sex to -1), and mac addresses are lowercased. Being Serializable, an instance can
 * be passed whole between screens. Lists, counters and UI flags not read from JSON start empty,
 * zero or false.
 */
package com.evtator.smartcampus.bean;

import com.evtator.smartcampus.evaluation.EvaluateInviteBean;
import com.evtator.smartcampus.evaluation.EvaluateInvitedBean;
import com.evtator.smartcampus.utils.StudentHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentBean implements Serializable {
	public int sid;
	public String empName;
	public int sex = -1; // 0 女 1 男 -1 未知
	public String birthday;
	public String imgUrl;
	public String imgSavePath;
	public String imageLastUpdateTime;
	public String pinyin;
	public String school;
	public long schoolId;
	public long groupId; // 当前班级
	public String groupIds; // 所在班级，逗号分隔
	public String className;
	public String classNameAlias; // 与groupIds一一对应，逗号分隔
	public int gradeLevel;
	public String relation; // 家长与学生的关系
	public int useSmartPhone;
	public int graduate;
	public int youngPioneer;
	public boolean isParentsAudit;
	/**
	 * Lowercased when parsed, e.g. "AA:BB:CC:DD:EE:FF" is stored as "aa:bb:cc:dd:ee:ff".
	 */
	public List<String> macs = new ArrayList<>();
	public ArrayList<studentTeam> teamList = new ArrayList<>();

	public int positivepoints;
	public int negativepoints;
	public int semesterCount;
	public int semesterPositiveCount;
	public int semesterNegativeCount;
	public int semesterBonusPoints;

	/**
	 * Not filled by the JSON constructor; they stay empty until set elsewhere.
	 */
	public List<EvaluateInviteBean> evaluateInviteList = new ArrayList<>();
	public List<EvaluateInvitedBean> evaluateInvitedList = new ArrayList<>();
	public int evaluateInviteCnt;
	public int evaluateInvitedCnt;
	public int evaluateInvitedNotRemarkCnt;

	/**
	 * UI state, never read from JSON.
	 */
	public boolean isSelect;
	public boolean isClick;
	public int currentIndex;

	public StudentBean() {
	}

	public StudentBean(JSONObject json) {
		sid = json.optInt("sid");
		// optString gives an empty string for a missing key, so trim always has a value;
		// surrounding spaces are dropped.
		empName = json.optString("empName").trim();
		// The -1 fallback keeps a missing sex as unknown rather than 0.
		sex = json.optInt("sex", -1);
		birthday = optText(json, "birthday");
		imgUrl = optText(json, "imgUrl");
		imageLastUpdateTime = optText(json, "imageLastUpdateTime");
		school = optText(json, "school");
		schoolId = json.optLong("schoolId");
		groupId = json.optLong("groupId");
		groupIds = optText(json, "groupIds");
		className = optText(json, "className");
		classNameAlias = optText(json, "classNameAlias");
		gradeLevel = json.optInt("gradeLevel");
		relation = optText(json, "relation");
		useSmartPhone = json.optInt("useSmartPhone");
		graduate = json.optInt("graduate");
		youngPioneer = json.optInt("youngPioneer");
		// Only the value 1 counts as true; a missing key or any other number gives false.
		isParentsAudit = json.optInt("isParentsAudit") == 1;
		positivepoints = json.optInt("positivepoints");
		negativepoints = json.optInt("negativepoints");
		semesterCount = json.optInt("semesterCount");
		semesterPositiveCount = json.optInt("semesterPositiveCount");
		semesterNegativeCount = json.optInt("semesterNegativeCount");
		semesterBonusPoints = json.optInt("semesterBonusPoints");
		// A missing or non-array "macs" leaves the list empty.
		JSONArray macArray = json.optJSONArray("macs");
		if (macArray != null) {
			for (int i = 0; i < macArray.length(); i++) {
				macs.add(macArray.optString(i).toLowerCase());
			}
		}
		// 头像在本机的保存位置，文件名带上头像的更新时间
		imgSavePath = StudentHelper.getImageFilePath(String.valueOf(sid),
				com.evtator.inforelease.util.TimeUtils.getTime(imageLastUpdateTime == null ? "" : imageLastUpdateTime, "yyyyMMddHHmmss"),
				String.valueOf(groupId), "");
	}

	// optString gives the text "null" for a JSON null
	private static String optText(JSONObject json, String key) {
		// A null fallback makes a missing key come back as null instead of "".
		String value = json.optString(key, null);
		return value == null || value.equals("null") ? null : value;
	}

	public String getClassName() {
		// Never returns null, so callers can show it directly.
		return className == null ? "" : className;
	}

	/**
	 * 当前班级(groupId)的名称：classNameAlias与groupIds按位置对应，找不到时用className
	 */
	public String getGroupClassName() {
		// Both lists must be present, and names are matched by position, e.g. groupIds "12,15",
		// classNameAlias "A,B" and groupId 15 give "B". Ids are trimmed before comparing but names
		// are returned untrimmed, and extra entries in the longer list are ignored.
		if (groupIds != null && classNameAlias != null) {
			String[] ids = groupIds.split(",");
			String[] names = classNameAlias.split(",");
			for (int i = 0; i < ids.length && i < names.length; i++) {
				if (ids[i].trim().equals(String.valueOf(groupId))) {
					return names[i];
				}
			}
		}
		return getClassName();
	}

	/**
	 * 生日的日期部分，如"2012-05-06 00:00:00"为"2012-05-06"
	 */
	public String getDayBirthday() {
		if (birthday == null) {
			return "";
		}
		// Requiring space > 0 means a leading space, or no space at all, returns the text
		// unchanged.
		int space = birthday.indexOf(' ');
		return space > 0 ? birthday.substring(0, space) : birthday;
	}

	public void resetImageLastUpdateTime(String imageLastUpdateTime) {
		// Only this field changes; imgSavePath keeps the path built from the old time.
		this.imageLastUpdateTime = imageLastUpdateTime;
	}

	/**
	 * An inner, non-static class, so each team holds a reference to its StudentBean and is
	 * serialized along with it.
	 */
	public class studentTeam implements Serializable {
		public int id;
		public String name;
		public int role;

		public studentTeam(JSONObject json) {
			id = json.optInt("id");
			name = json.optString("name");
			role = json.optInt("role");
		}

		public studentTeam(int id, String name, int role) {
			this.id = id;
			this.name = name;
			this.role = role;
		}
	}
}
