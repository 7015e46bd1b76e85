/*
 * Holds the parsed class dynamics list answer: its status code, message and list of items.
 */
package com.evtator.inforelease.json;

import java.util.List;

/**
 * Answer of the class dynamics list: one datas entry per published item.
 */
public class ClassInfoListBean {
    public int code;
    public String msg;
    public List<ClassInfoListdatasBean> datas;
}
