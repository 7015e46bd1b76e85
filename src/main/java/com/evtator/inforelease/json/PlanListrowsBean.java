package com.evtator.inforelease.json;

/**
 * One row of PlanListBean's rows.
 */
public class PlanListrowsBean {
}
