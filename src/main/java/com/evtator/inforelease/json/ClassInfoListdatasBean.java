/*
 * Carries one list item's id, creation time and files; files starts empty so the parser can append
 * to it directly, and serializing an item also serializes every file bean in it.
 */
package com.evtator.inforelease.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One published class item: its files (pictures, and text under filetypeid 315) in order; handed
 * to the preview screens, so Serializable.
 */
public class ClassInfoListdatasBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int id;
    public String createtime;
    public List<ClassInfoListfilesBean> files = new ArrayList<>();
}
