/*
 * Groups terminals under a parent id and name; the terminals list starts empty.
 */
package com.evtator.smartcampus.swtchCtrl;

import com.evtator.inforelease.json.TerminalListdatasBean;

import java.util.ArrayList;

class TerminalGroup {
    int pid;
    ArrayList<TerminalListdatasBean> terminals =new ArrayList<>();
    String pName;
}
