/*
 * Keeps app-wide static state for the badge feature: the school's badge library, the teacher's
 * saved remarks, grade-chart data, and two change flags that other screens read and reset. The
 * library is replaced through a setter, while the remark list is appended to in place and
 * serialized to a JSON array string for saving to the server. getStringFromPath is a standalone
 * helper that reads a whole file as UTF-8 text.
 */
package com.evtator.smartcampus.flower;

import com.evtator.smartcampus.gradetrack.StudentGrade;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 当前学校的小红花库和老师的常用评语(自定义小红花)，整个程序共用
 */
public class BadgeInfoUtil {
	/** 常用评语已改，需要刷新最近颁发 */
	public static boolean isRecentDataChange = false;
	/** 颁发的数据已改，需要刷新 */
	public static boolean isDataChange = false;

	/**
	 * Null until setFlowerList is called, so getFlowerList can return null.
	 */
	private static ArrayList<Badge> flowerList = null;
	/**
	 * The getters return these live lists, so a change made by one caller is seen by every other
	 * reader.
	 */
	private static ArrayList<BadgeInfo> customFlowers = new ArrayList<BadgeInfo>();
	/** 多节点折线图的数据：学生的各次成绩和各条折线(科目)的名称 */
	private static ArrayList<StudentGrade> studentAllGrades = new ArrayList<StudentGrade>();
	private static ArrayList<String> allZigzagFlowers = new ArrayList<String>();

	/**
	 * 小红花库；切换学校时置空
	 */
	public static ArrayList<Badge> getFlowerList() {
		return flowerList;
	}

	public static void setFlowerList(ArrayList<Badge> list) {
		flowerList = list;
	}

	public static ArrayList<StudentGrade> getStudentAllGrades() {
		return studentAllGrades;
	}

	public static ArrayList<String> getAllZigzagFlowers() {
		return allZigzagFlowers;
	}

	public static ArrayList<BadgeInfo> getCustomFlowers() {
		return customFlowers;
	}

	public static void addCustomFlower(BadgeInfo info) {
		customFlowers.add(info);
	}

	/**
	 * 常用评语存到服务器时的内容：与评语相同的键(id为评语id，title、remark)
	 */
	public static String badgeDatasToString() {
		// Each saved remark becomes one JSON object, and its badgeTitleId goes under "id", which
		// is the key OftenBadgeBean reads back.
		JSONArray array = new JSONArray();
		try {
			for (BadgeInfo info : customFlowers) {
				JSONObject object = new JSONObject();
				object.put("badgeId", info.badgeId);
				object.put("id", info.badgeTitleId);
				object.put("title", info.badgeTitle);
				object.put("remark", info.badgeRemark);
				object.put("bonuspoint", info.bonuspoint);
				object.put("imgUrl", info.imgUrl);
				object.put("prop", info.prop);
				object.put("badgeName", info.badgeName);
				// Bounds still at NO_LIMIT are left out rather than written as the sentinel, so
				// OftenBadgeBean keeps its NO_LIMIT default on reload.
				if (info.maxBonuspoint != BadgeInfo.NO_LIMIT) {
					object.put("maxBonuspoint", info.maxBonuspoint);
				}
				if (info.minBonuspoint != BadgeInfo.NO_LIMIT) {
					object.put("minBonuspoint", info.minBonuspoint);
				}
				array.put(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array.toString();
	}

	/**
	 * 读出文件的全部文字(UTF-8)，读不到时为空串
	 */
	public static String getStringFromPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads in 4 KB chunks into memory, so the whole file is held at once before it is
			// decoded as UTF-8.
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			// The stream is closed on every path, and a failure while closing is only logged.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
