/*
 * Subclass of BaseNameData that adds no fields or methods of its own.
 */
package com.evtator.gatecontrollerlib.whitelist;

import com.evtator.gatecontrollerlib.data.BaseNameData;

public class WhiteListData extends BaseNameData {
}
