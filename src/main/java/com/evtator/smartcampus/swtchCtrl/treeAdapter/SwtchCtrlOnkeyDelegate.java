/*
 * Callback through which a tree row passes its node and the action it asks for.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

/**
 * Told which action a row of the switch tree asks for.
 */
public interface SwtchCtrlOnkeyDelegate {
    void onSwtchCtrlDelegate(DataBean dataBean, SwtchCtrlType type);
}
