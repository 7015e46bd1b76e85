/*
 * Describes one class under a grade, read from a JSON object with defaults for missing keys. It
 * can also carry an inspection record attached later through setRecord.
 */
package com.evtator.smartcampus.classInspection.data;

import org.json.JSONObject;

public class ClassTreeNode {
    int groupId;
    String className;
    int parentId;
    String parentName;
    String gradeName;
    String compareTag;
    int isSociety = 0;

    /**
     * The constructor does not fill this field, so it stays null until setRecord is called.
     */
    private ClassInspectionRecord record;
    /**
     * Missing groupId and parent become -1, and missing text becomes an empty string. parentId is
     * read from key "parent" and parentName from key "parentname".
     */
    public ClassTreeNode(JSONObject obj){
        groupId = obj.optInt("groupId", -1);
        className = obj.optString("className", "");
        parentId = obj.optInt("parent", -1);
        parentName = obj.optString("parentname", "");
        gradeName = obj.optString("gradeName", "");
        compareTag = obj.optString("compareTag", "");
        isSociety = obj.optInt("isSociety", 0);
    }

    public int getGroupId() {
        return groupId;
    }

    public String getClassName() {
        return className;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public String getCompareTag() {
        return compareTag;
    }

    public String getGradeName() {
        return gradeName;
    }

    public int getIsSociety() {
        return isSociety;
    }

    public ClassInspectionRecord getRecord() {
        return record;
    }

    public void setRecord(ClassInspectionRecord record) {
        this.record = record;
    }
}
