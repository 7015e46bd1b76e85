/*
 * Plain response holder with a status code, message and list of periods.
 */
package com.evtator.inforelease.json;

import java.util.List;

public class FindAdPeriodsBean {
    public String msg;
    public int code;
    public List<FindAdPeriodsperiodsBean> periods;

}
