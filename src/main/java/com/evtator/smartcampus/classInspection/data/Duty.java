/*
 * A plain holder for one weekday and its start and end time strings, with no parsing or checks.
 */
package com.evtator.smartcampus.classInspection.data;

class Duty {
    public String weekDay;
    public String startTime;
    public String endTime;
}
