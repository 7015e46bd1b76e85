/*
 * Response holder that adds a groups string to the inherited code and message fields.
 */
package com.evtator.inforelease.json;

import com.evtator.json.BaseBean;

public class FindPlanAssignBean extends BaseBean {
    public String groups;
}
