/*
 * Card task bit flags that can be combined with bitwise OR; TASK_NONE defaults to 0.
 */
package com.evtator.smartcampus.studentcard;

public class CardTask {
	public static int TASK_NONE;
	public static int TASK_UPGRADE = 1<<0;
	public static int TASK_BINDCRAD = 1<<1;
}
