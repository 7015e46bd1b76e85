/*
 * Serializable holder for the file address of one attachment of a homework feedback.
 */
package com.evtator.smartcampus.homework;

import java.io.Serializable;

/**
 * 作业反馈的一个附件
 */
public class FeedbackHomeworkFileBean implements Serializable {
	public String fileUrl;
}
