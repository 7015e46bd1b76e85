/*
 * Holds one summary evaluation parsed from a JSON object: its id, text and submit time, the
 * attachments from summaryResList sorted into a picture group and an audio group, and the related
 * remarks from relatedRemarkList. A null JSON object returns early and leaves every list empty,
 * which is also what the no-argument constructor gives.
 */
package com.evtator.smartcampus.schoolcompare.summary;

import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompareSummaryBean implements Serializable {
	public int id;
	public String content;
	public String handler;
	public int status;
	public String categoryName;
	public String submitTime;
	public List<RepairFileBean> fileBeans = new ArrayList<RepairFileBean>();
	public List<RepairFileBean> filePicBeans=new ArrayList<RepairFileBean>();

	/**
	 * For each attachment, the id list and the params list get an entry in the same step as
	 * filePicBeans or fileBeans. Index i in each group therefore refers to the same attachment.
	 */
	public List<Integer> audioFileIds = new ArrayList<Integer>(); // 语音
	public List<Integer> picFileIds = new ArrayList<Integer>(); // 图片
	public List<Integer> audioFileParams = new ArrayList<Integer>();
	public List<Integer> picFileParams = new ArrayList<Integer>();
	
	public List<ProjectRemarksBean> selRemarksBeans= new ArrayList<ProjectRemarksBean>();

    public CompareSummaryBean() {
    }	
	
	public CompareSummaryBean(JSONObject json_object) {

		if (json_object == null)
			return;

		id = json_object.optInt("id");
		content = json_object.optString("content");
		submitTime = json_object.optString("submitTime");

	
		JSONArray ja_summaryResList = json_object.optJSONArray("summaryResList");
		if (ja_summaryResList != null) {
			for (int i = 0; i < ja_summaryResList.length(); i++) {

				RepairFileBean repairFileBean = new RepairFileBean(ja_summaryResList.optJSONObject(i));
				// Only fileType 204 and 205 entries are kept. Any other type, and a missing type,
				// is dropped without touching any list.
				if (repairFileBean.fileType == 204) {
					filePicBeans.add(repairFileBean);
					picFileIds.add(repairFileBean.fileId);
					// Picture params are always 0, while audio params copy the bean's
					// fileIdparams.
					picFileParams.add(0);
				} else if (repairFileBean.fileType == 205) {
					fileBeans.add(repairFileBean);
					audioFileIds.add(repairFileBean.fileId);
					audioFileParams.add(repairFileBean.fileIdparams);
				}

			}

		}
		// Remarks are added in array order with no de-duplication.
		JSONArray ja_relatedRemarkList = json_object.optJSONArray("relatedRemarkList");
		if (ja_relatedRemarkList != null) {
			for (int i = 0; i < ja_relatedRemarkList.length(); i++) {

				ProjectRemarksBean remarksBean = new ProjectRemarksBean(ja_relatedRemarkList.optJSONObject(i));

				selRemarksBeans.add(remarksBean);

			}

		}
		
		

	}	
	
}
