/*
 * Parses one award or behavior record from server JSON into flat fields, a StudentBean for the
 * recipient, and a BadgeRemarkBean that holds the badge, title, remark, points and attachments. A
 * non-empty batchNumber marks the record as a batch. The second constructor builds one detail row
 * of a batch and fills missing teacher and badge data from the batch record.
 */
package com.evtator.smartcampus.flower;

import com.evtator.smartcampus.bean.StudentBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条小红花颁发记录(或行为记录)：颁给哪个学生、评语和积分、审核状态；批量颁发时带批次的明细
 */
public class StudentBadge implements Serializable {
	public int id;
	/** 0 已通过，3 待审核，4 已驳回 */
	public int status;
	/** 行为记录的子记录id */
	public int countIssueId;
	public int bonusPoint;
	/** 行为记录的次数 */
	public int count;
	public int badgeCnt;
	public int studentCnt;
	public String batchNumber;
	public String createTime;
	public String teacherName;
	public String teacheImgUrl;
	public boolean isBatch;
	public boolean isBehavior;
	public StudentBean student;
	public BadgeRemarkBean badgeRemarkBean = new BadgeRemarkBean();
	public ArrayList<StudentBadge> batchIssueDetail = new ArrayList<>();
	/** 批量颁发的学生(最多4个，用于显示) */
	public List<Integer> batchStudentIdList = new ArrayList<>();
	public List<StudentBean> batchStudentList = new ArrayList<>();

	public StudentBadge(JSONObject json) {
		id = json.optInt("id");
		status = json.optInt("status");
		countIssueId = json.optInt("countIssueId");
		bonusPoint = json.optInt("bonuspoint");
		count = json.optInt("count");
		badgeCnt = json.optInt("badgeCnt");
		studentCnt = json.optInt("studentCnt");
		// A JSON null or missing batchNumber becomes "", which makes isBatch false; any non-empty
		// value makes it true.
		batchNumber = json.isNull("batchNumber") ? "" : json.optString("batchNumber");
		createTime = json.optString("createTime");
		teacherName = json.optString("teacherName");
		teacheImgUrl = json.optString("teacherImgUrl");
		isBatch = !batchNumber.isEmpty();

		student = new StudentBean();
		student.sid = json.optInt("studentId");
		student.empName = json.optString("studentName");
		student.imgUrl = json.optString("studentImgUrl");
		// The recipient is always the first entry in both batch lists.
		batchStudentIdList.add(student.sid);
		batchStudentList.add(student);

		badgeRemarkBean.badgeId = json.optInt("badgeId");
		badgeRemarkBean.badgeName = json.optString("badgeName");
		badgeRemarkBean.imgUrl = json.optString("imgUrl");
		badgeRemarkBean.prop = json.optInt("prop");
		badgeRemarkBean.badgeTitle = json.optString("title");
		badgeRemarkBean.badgeTitleId = json.optInt("resId");
		badgeRemarkBean.badgeRemark = json.optString("remark");
		// The remark's points are copied from the record's own "bonuspoint" instead of being read
		// again.
		badgeRemarkBean.bonuspoint = bonusPoint;
		JSONArray files = json.optJSONArray("fileList");
		if (files != null) {
			for (int i = 0; i < files.length(); i++) {
				FlowerFileBean file = new FlowerFileBean(files.optJSONObject(i));
				badgeRemarkBean.imgFileList.add(file);
				// imgFileList and imgIdList grow together, so index i in each refers to the same
				// file.
				badgeRemarkBean.imgIdList.add(file.fileId);
			}
		}
	}

	/**
	 * 批次的一条明细：没有带的小红花和老师信息取批次的
	 */
	public StudentBadge(JSONObject json, StudentBadge batch) {
		// Parses everything from the detail JSON first, then fills the gaps from the batch.
		this(json);
		if (batch == null) {
			return;
		}
		// Teacher name and image are taken together from the batch whenever the detail's teacher
		// name is empty.
		if (teacherName.isEmpty()) {
			teacherName = batch.teacherName;
			teacheImgUrl = batch.teacheImgUrl;
		}
		// An empty badgeName in the detail means name, image and prop all come from the batch.
		if (badgeRemarkBean.badgeName.isEmpty()) {
			badgeRemarkBean.badgeName = batch.badgeRemarkBean.badgeName;
			badgeRemarkBean.imgUrl = batch.badgeRemarkBean.imgUrl;
			badgeRemarkBean.prop = batch.badgeRemarkBean.prop;
		}
		// isBehavior always comes from the batch, even when the detail carries its own badge data.
		badgeRemarkBean.isBehavior = batch.isBehavior;
	}
}
