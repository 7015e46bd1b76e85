/*
 * Holds one menu entry: identifying and ordering fields such as code, catalogId and sort, an
 * enable flag, and, per its own comment, fields used for UI display such as icons and red-dot
 * counters.
 */
package com.evtator.smartcampus.mainui;

public class MainMenuBean {
    public int id;
    public int code;
    /**
     * Starts at -1, while the other int fields default to 0.
     */
    public int codeTag = -1;
    public int catalogId;
    public int sort;
    public String name;
    public String alias;
    public int enable;

    public int level;
    public String modifyTime;

    //用于UI显示
    public String iconSavePath;
    public int icon_res;
    public String icon;
    public boolean is_family_version;
    public int order;
    public int red_dot;
    public int red_dot2;

    public int red_dot3;

    public int charge;

    /**
     * Only code is taken from the caller; the other assignments set the same values Java already
     * gives by default.
     */
    public MainMenuBean(int code) {

        this.code = code;
        this.icon_res = 0;
        this.is_family_version = false;
        this.order = 0;
        this.red_dot = 0;
    }

    @Override
    public String toString() {
        String str = "mmb{";
        // The alias part is left out only when alias is the empty string; a null alias prints as
        // alias='null'.
        if(alias == null || !alias.isEmpty())
            str += "alias='" + alias + "', ";
        str += "name='" + name + '\'' +
                ", " + (enable == 1 ? "enable" : "disable") +
                ", code=" + code +
                ", cId=" + catalogId +
                ", order=" + order +
                ", sort=" + sort +
                ", id=" + id +
                '}';
        return str;
    }
}
