package com.evtator.smartcampus.swtchCtrl.treeAdapter;

/**
 * Adds collapse and expand callbacks for a parent row to the switch-control delegate.
 */
public interface ItemClickListener extends SwtchCtrlOnkeyDelegate{
    void onHideChildren(DataBean parentChildBean);
    void onExpandChildren(DataBean parentChildBean);
}
