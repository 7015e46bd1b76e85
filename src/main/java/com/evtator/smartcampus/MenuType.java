/*
 * Holds page titles as mutable static strings read directly by screens. setMenuAliasData replaces
 * one of four titles chosen by a menu codeTag, and setMenuInitData puts those four back to their
 * defaults. The other titles are never changed here, so screens always see their fixed text.
 */
package com.evtator.smartcampus;

/**
 * 菜单名称。学校可以给菜单起别名(见菜单数据的codeTag)，页面标题随之改变。
 */
public class MenuType {

	/**
	 * Kept apart from the mutable titles so the four aliasable ones can be restored.
	 */
	public static final String DEFAULT_FLOWER_TITLE = "小红花";
	public static final String DEFAULT_COLLIGATE_OPINION_TITLE = "综合评价";
	public static final String DEFAULT_CONTENTION_TITLE = "红领巾争章";
	public static final String DEFAULT_VIRTUAL_LABOUR_TITLE = "i劳动";

	public static String MENU_FLOWER_TITLE = DEFAULT_FLOWER_TITLE;
	public static String MENU_COLLIGATE_OPINION_TITLE = DEFAULT_COLLIGATE_OPINION_TITLE;
	public static String MENU_CONTENTION_TITLE = DEFAULT_CONTENTION_TITLE;
	public static String MENU_VIRTUAL_LABOUR_TITLE = DEFAULT_VIRTUAL_LABOUR_TITLE;
	public static String MENU_VIRTUAL_FAIRYLAND_TITLE = "虚拟乐园";
	public static String MENU_APPLICATIONCARD_TITLE = "申请校园卡";
	public static String MENU_INVITE_VISITOR_TITLE = "邀请校外访客";
	public static String MENU_SCHOOL_COMPARE_TITLE = "班级评比";
	public static String MENU_PAY_SELECT = "选择支付方式";
	public static String MENU_PAY_RESULT = "支付结果";

	// 菜单的codeTag，见AppMenuUtil与BaseMainViewModel的codeTags
	private static final int TAG_FLOWER = 2;
	private static final int TAG_COLLIGATE_OPINION = 6;
	private static final int TAG_CONTENTION = 20;
	private static final int TAG_VIRTUAL_LABOUR = 49;

	/**
	 * 把codeTag对应的菜单名称改为alias
	 */
	public static void setMenuAliasData(int codeTag, String alias) {
		// Only tags 2, 6, 20 and 49 pick a title; any other tag leaves every title unchanged. The
		// alias is stored exactly as given.
		switch (codeTag) {
			case TAG_FLOWER:
				MENU_FLOWER_TITLE = alias;
				break;
			case TAG_COLLIGATE_OPINION:
				MENU_COLLIGATE_OPINION_TITLE = alias;
				break;
			case TAG_CONTENTION:
				MENU_CONTENTION_TITLE = alias;
				break;
			case TAG_VIRTUAL_LABOUR:
				MENU_VIRTUAL_LABOUR_TITLE = alias;
				break;
			default:
				break;
		}
	}

	/**
	 * 切换学生(学校)时恢复默认名称
	 */
	public static void setMenuInitData() {
		MENU_FLOWER_TITLE = DEFAULT_FLOWER_TITLE;
		MENU_COLLIGATE_OPINION_TITLE = DEFAULT_COLLIGATE_OPINION_TITLE;
		MENU_CONTENTION_TITLE = DEFAULT_CONTENTION_TITLE;
		MENU_VIRTUAL_LABOUR_TITLE = DEFAULT_VIRTUAL_LABOUR_TITLE;
	}
}
