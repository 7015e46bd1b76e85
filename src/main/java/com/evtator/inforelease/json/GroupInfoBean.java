/*
 * Response holder pairing the inherited code and message with one group record.
 */
package com.evtator.inforelease.json;

import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.json.BaseBean;

public class GroupInfoBean extends BaseBean {
    public GroupInfo obj;
}
