package com.evtator.smartcampus.flower;

/**
 * 小红花评语编辑弹窗的回调类型
 */
public class BadgeEditPopWin {

	/**
	 * 删除评语附件图片的回调
	 */
	public interface OnDeleteImgListener {
	}
}
