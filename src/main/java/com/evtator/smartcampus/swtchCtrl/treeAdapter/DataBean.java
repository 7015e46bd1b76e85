/*
 * A plain, changeable node of the switch tree, linked to its children through childBean. The list
 * starts empty, so a terminal's row just has no children. Nothing here fills the counts or the id
 * and terminal lists; they stay zero or empty until set.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

import com.evtator.inforelease.json.TerminalListdatasBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the switch tree: a group (type 2) with its child rows, or a terminal's row. A group's
 * lock and air/normal lists are filled by ParentHolerNew from its children.
 */
public class DataBean {
    public int type;
    public String pName;
    public TerminalListdatasBean mTerminaldata;
    public List<DataBean> childBean = new ArrayList<>();

    public int selfLockCount;
    public int otherLockCount;
    public ArrayList<String> tSelfLockIds = new ArrayList<>();
    public ArrayList<String> unLockIds = new ArrayList<>();
    public ArrayList<TerminalListdatasBean> mAirTerminalList = new ArrayList<>();
    public ArrayList<TerminalListdatasBean> mNormalTerminalList = new ArrayList<>();
}
