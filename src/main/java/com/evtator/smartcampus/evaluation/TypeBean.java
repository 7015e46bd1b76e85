/*
 * Holds one selectable type's display name and number, and whether it is currently the checked
 * one.
 */
package com.evtator.smartcampus.evaluation;

public class TypeBean {
    public String name;
    public int type;

    public boolean checked;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
