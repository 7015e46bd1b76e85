/*
 * One label of the class picker, with whether it is the picked entry. The name is set by the
 * creator; the checked flag changes with picks.
 */
package com.evtator.smartcampus.mainui;

/**
 * One entry of the teacher main screen's class picker ("任课班级" or "全部班级").
 */
public class ClassText {
    public String name;
    private boolean checked;

    public ClassText(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
