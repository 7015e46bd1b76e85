/*
 * Holds one picture as plain public fields with no behaviour; isLocal stays false unless a caller
 * sets it.
 */
package com.evtator.smartcampus.diseaseReport;

/**
 * 健康上报里的一张图片(症状图、健康码、行程码)：isLocal为本机还未上传的图片，fileUrl为本机路径；
 * 否则fileUrl是服务器地址，fileId是服务器上的文件id
 */
public class CottomsFileBean {
	public int fileId;
	public String fileUrl;
	public int fileType;
	public boolean isLocal = false;
}
