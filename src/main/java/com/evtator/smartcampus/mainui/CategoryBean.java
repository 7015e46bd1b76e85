/*
 * Holds one menu category for the main screen: its server id, title, edge colour and tag, plus the
 * menu items shown under it. It also holds the adapter that CategoryLineAdapter creates to draw
 * those items. The order value identifies the category and must match the server record's sort
 * field when update is called.
 */
package com.evtator.smartcampus.mainui;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CategoryBean{
    public int rowId;
    public String name;
    public String color;
    public int order;
    public int tag;
    public List<MainMenuBean> menuBeans;
    public CategoryItemAdapter adapter;
    public boolean is_shortcut;
    /**
     * rowId and tag both start as the order value until update replaces them.
     */
    public CategoryBean(int order, String color, String name, boolean isShortcut){
        this.order = order;
        menuBeans = new ArrayList<>();
        adapter = null;
        this.color = color;
        this.name = name;
        rowId = order;
        is_shortcut = isShortcut;
        tag = order;
    }

    /**
     * Leaves name and color null and rowId 0 until update fills them in.
     */
    public CategoryBean(int order){
        this.order = order;
        menuBeans = new ArrayList<>();
        adapter = null;
        is_shortcut = false;
        tag = order;
    }
    /**
     * A null record blanks the category (id 0, empty name, black colour), and CategoryLineAdapter
     * then draws it as an empty placeholder row. Otherwise the record's sort field must equal
     * order, or a RuntimeException is thrown.
     */
    public void update(JSONObject jb, int level, boolean is_father_shortcut){
        if (jb == null){
            rowId = 0;
            name = "";
            color = "#000000";
            return;
        }

        if (jb.optInt("sort") != order){
            throw new RuntimeException("invalid arg for update call.");
        }
        rowId = jb.optInt("id");
        name = jb.optString("name");
        color = jb.optString("marginColor");
        tag = jb.optInt("tag");
        // The server colour may lack the leading hash. For example, "ff0000" becomes "#ff0000",
        // which Color.parseColor accepts.
        if (!color.startsWith("#")){
            color = "#" + color;
        }
    }

    @Override
    public String toString() {
        return "cb{" +
                "rowId=" + rowId +
                ", name='" + name + '\'' +
                ", color='" + color + '\'' +
                ", order=" + order +
                ", tag=" + tag +
                "" +
                (is_shortcut?", is_shortcut":"") +
                '}';
    }
}
