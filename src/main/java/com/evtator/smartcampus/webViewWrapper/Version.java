package com.evtator.smartcampus.webViewWrapper;

/**
 * 网页的version.json：与智能手环网页的版本文件相同
 */
public class Version extends com.evtator.smartband.webViewWrapper.Version {
}
