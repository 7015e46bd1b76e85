/*
 * Action codes sent with a row through SwtchCtrlOnkeyDelegate; no shown code depends on their
 * order.
 */
package com.evtator.smartcampus.swtchCtrl.treeAdapter;

/**
 * What a switch-control row asks for: its detail, opening or closing its normal or air switches,
 * locking or unlocking them, or their operation history.
 */
public enum SwtchCtrlType {
    Detail, NormalOpen, NormalClose, AirOpen, AirClose, SwtchLock, SwtchUnLock, SwtchOpHist
}
