/*
 * Groups a list of holidays with a list of duties. Both lists stay null until a caller assigns
 * them.
 */
package com.evtator.smartcampus.classInspection.data;

import java.util.ArrayList;

public class HolidayAndDuty {
    public ArrayList<Holiday> holidays;
    public ArrayList<Duty> dutys;
}
