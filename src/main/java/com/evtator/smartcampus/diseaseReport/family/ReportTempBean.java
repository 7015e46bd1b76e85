/*
 * Parses the last seven days' temperatures from a JSON object into two fixed-length arrays. A slot
 * stays 0 when the JSON is null, lacks a key, or has fewer than seven entries.
 */
package com.evtator.smartcampus.diseaseReport.family;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最近7天(最早的在前，今天在最后)的体温：selfReportTemp为本人或家长上报的，schoolReportTemp为学校测的，
 * 0为当天没有数据
 */
public class ReportTempBean {
	public double[] selfReportTemp = new double[7];
	public double[] schoolReportTemp = new double[7];

	public ReportTempBean(JSONObject json) {
		if (json == null) {
			return;
		}
		read(json.optJSONArray("selfReportTemp"), selfReportTemp);
		read(json.optJSONArray("schoolReportTemp"), schoolReportTemp);
	}

	private static void read(JSONArray array, double[] temps) {
		if (array == null) {
			return;
		}
		// Entries past the seventh are ignored, and a non-numeric entry becomes 0 through
		// optDouble's default.
		for (int i = 0; i < array.length() && i < temps.length; i++) {
			temps[i] = array.optDouble(i, 0);
		}
	}
}
