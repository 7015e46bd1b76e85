/*
 * Adds a RICH_TEXT business type to the inherited ones.
 */
package com.evtator.smartcampus.webViewWrapper;

/**
 * 网页的业务类型：与智能手环网页的类型相同(如CZY)，另加富文本
 */
public class WebBusinessType extends com.evtator.smartband.webViewWrapper.WebBusinessType {
    public static String RICH_TEXT = "RICH_TEXT";
}
