/*
 * Plain data holder for one flower entry: id, name, avatar, time, content and a url array.
 */
package com.evtator.smartcampus.flower;

public class FlowerBean {
	public int id;
	public String name;
	public String avator;
	public String time;
	public String content;
	public String [] urls;
}
