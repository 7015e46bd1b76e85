/*
 * List response adding plan rows and a total count to the inherited code and message fields.
 */
package com.evtator.inforelease.json;

import com.evtator.json.BaseBean;

import java.util.List;

public class PlanListBean extends BaseBean {
    public List<PlanListrowsBean> rows;
    public int total;
}
