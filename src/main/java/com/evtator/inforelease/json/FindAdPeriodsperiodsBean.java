package com.evtator.inforelease.json;

/**
 * One period of FindAdPeriodsBean's periods list.
 */
public class FindAdPeriodsperiodsBean {
}
