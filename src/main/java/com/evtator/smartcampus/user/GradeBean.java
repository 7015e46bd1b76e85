/*
 * Holds a level number, a name and a selection flag that starts false.
 */
package com.evtator.smartcampus.user;

/**
 * 荣誉级别的一项
 */
public class GradeBean {
	public int level;
	public String name;
	public boolean checked = false;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
