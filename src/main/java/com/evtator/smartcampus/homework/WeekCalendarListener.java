/*
 * Callback that a week calendar calls when one of its days is picked.
 */
package com.evtator.smartcampus.homework;

/**
 * 周日历选中一天的回调：date为"yyyy-M-d"，position为这天在周里的位置，0是周日
 */
public interface WeekCalendarListener {
    void WeekCalendarClickListener(String date, int position);
}
