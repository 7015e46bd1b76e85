/*
 * A serializable value with a fixed serialVersionUID, so saved copies stay readable after
 * compatible field changes.
 */
package com.evtator.inforelease.classinfo;

import java.io.Serializable;

/**
 * One like of a class-info file, by the user userId; kept in ClassInfoListfilesBean's likes list,
 * which is serialized with it.
 */
public class ClassInfoLikeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public int userId;
}
