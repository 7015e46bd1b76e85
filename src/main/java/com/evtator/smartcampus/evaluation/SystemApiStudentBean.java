/*
 * Holds one student parsed from a JSON object, with a name-based sort key and checked and invited
 * flags that start false.
 */
package com.evtator.smartcampus.evaluation;

import com.evtator.inforelease.util.PinyinUtils;

import org.json.JSONObject;

public class SystemApiStudentBean {
    int sid; // 学生ID
    String name;    //学生姓名
    String sortname; // 姓名排序字段
    String photo; // 头像地址
    int sex = -1;// 性别
    boolean checked; //选中
    boolean invited; //是否被邀请

    SystemApiStudentBean(JSONObject studentObj) {
        sid = studentObj.optInt("sid");
        name = studentObj.optString("name");
        photo = studentObj.optString("photo");
        // optInt falls back to 0 here, so a missing sex yields 0 and the -1 initializer is always
        // replaced by this constructor.
        sex = studentObj.optInt("sex");

        // PinyinUtils.getSurnameFirstLetter(name) is placed before the name, so sorting on this
        // key orders by that prefix first, then by the full name.
        sortname = PinyinUtils.getSurnameFirstLetter(name) + name;
        checked = false;
        invited = false;
    }

    @Override
    public String toString() {
        return "SystemApiStudentBean{" +
                "sid=" + sid +
                ", name='" + name + '\'' +
                ", sortname='" + sortname + '\'' +
                ", photo='" + photo + '\'' +
                ", sex='" + sex + '\'' +
                ", checked=" + checked +
                ", invited=" + invited +
                '}';
    }

}
