/*
 * A plain holder for a holiday's start and end time strings, filled directly by callers.
 */
package com.evtator.smartcampus.classInspection.data;

class Holiday {
    public String startTime;
    public String endTime;
}
