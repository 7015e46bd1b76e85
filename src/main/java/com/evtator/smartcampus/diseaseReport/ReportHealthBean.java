/*
 * Reads one report from a JSON object field by field. Missing keys give 0 or an empty string, and
 * missing file arrays leave their lists empty. The object itself must not be null. readFiles turns
 * each object in an array into a CottomsFileBean, with isLocal left false.
 */
package com.evtator.smartcampus.diseaseReport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一人一天的健康上报：checkType 0未上报、1正常、2异常；tempType 1体温正常、0体温异常；
 * symptomType 0症状异常；files、healthCodes、tripCodes为症状图、健康码、行程码
 */
public class ReportHealthBean {
	public int sid;
	public String name;
	public String photo;
	public String checkDate;
	public int checkType;
	public double selfReportTemp;
	public int tempType;
	public String symptom;
	public int symptomType;
	public List<CottomsFileBean> files = new ArrayList<CottomsFileBean>();
	public List<CottomsFileBean> healthCodes = new ArrayList<CottomsFileBean>();
	public List<CottomsFileBean> tripCodes = new ArrayList<CottomsFileBean>();

	public ReportHealthBean() {
	}

	public ReportHealthBean(JSONObject json) {
		sid = json.optInt("sid");
		name = json.optString("name");
		photo = json.optString("photo");
		checkDate = json.optString("checkDate");
		checkType = json.optInt("checkType");
		// The explicit 0 makes a missing or non-numeric temperature read as 0 instead of NaN.
		selfReportTemp = json.optDouble("selfReportTemp", 0);
		tempType = json.optInt("tempType");
		symptom = json.optString("symptom");
		symptomType = json.optInt("symptomType");
		readFiles(json.optJSONArray("files"), files);
		readFiles(json.optJSONArray("healthCodes"), healthCodes);
		readFiles(json.optJSONArray("tripCodes"), tripCodes);
	}

	private static void readFiles(JSONArray array, List<CottomsFileBean> list) {
		if (array == null) {
			return;
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not objects are skipped, so a list index can differ from the JSON
			// array index.
			if (item != null) {
				CottomsFileBean bean = new CottomsFileBean();
				bean.fileId = item.optInt("fileId");
				bean.fileUrl = item.optString("fileUrl");
				bean.fileType = item.optInt("fileType");
				list.add(bean);
			}
		}
	}
}
