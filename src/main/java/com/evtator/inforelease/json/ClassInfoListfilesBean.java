/*
 * Serializable holder for one file entry: its content, ids, type and creation time, plus the like
 * records attached to it and a like count and flag.
 */
package com.evtator.inforelease.json;

import com.evtator.inforelease.classinfo.ClassInfoLikeBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassInfoListfilesBean implements Serializable {

    private static final long serialVersionUID = 4354531416529403677L;

    /**
     * Starts at -1 rather than 0, unlike the other int fields.
     */
    public int filetypeid = -1;
    public String  content;
    public int     resid;
    public int       species;
    public String   createtime;
    /**
     * Starts as an empty list, so likes can be added without a null check.
     */
    public List<ClassInfoLikeBean> schoolTeacherResLikes = new ArrayList<>();
    public int likeCount = 0;
    public boolean isLike;

}
