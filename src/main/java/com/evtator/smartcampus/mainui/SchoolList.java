/*
 * Keeps the logged-in user's schools and which one is current, and pushes the current school's id
 * and class groups into GlobalData. The list is built from the login data, then load_current
 * restores the index and the all-classes flag from the "school_list" preferences. set_current
 * changes the school in memory only, so save_current must be called to keep the choice.
 */
package com.evtator.smartcampus.mainui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.util.PLog;
import com.evtator.smartcampus.bean.SchoolBean;
import com.evtator.smartcampus.flower.BadgeInfoUtil;
import com.evtator.smartcampus.user.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class SchoolList {
    int current_school;
    Context m_context;
    List<SchoolBean> allSchoolBeans = new ArrayList<SchoolBean>();
    boolean has_school_info = false;

    private static final String TAG = "SchoolList";


    /**
     * schoolIds sets the count, so the schools name array must be at least as long. At least one
     * school is needed, because load_current reads the current entry.
     */
    public SchoolList(Context context){
        m_context = context;
        String []schoolNames = InfoReleaseApplication.authenobjData.schools;
        String []schoolIds = InfoReleaseApplication.authenobjData.schoolIds;
        for(int i=0;i<schoolIds.length;i++){
            SchoolBean bean = new SchoolBean();
            bean.id = schoolIds[i];
            bean.name = schoolNames[i];
            allSchoolBeans.add(bean);
        }
        load_current();
    }

    SchoolBean load_current(){
        SharedPreferences pref = m_context.getSharedPreferences("school_list", 0);
        int current = pref.getInt("current_school",0);
        boolean useAllClass = pref.getBoolean("use_all_class",false);
        // A stored index that no longer fits the list, for example 3 when only 2 schools exist,
        // falls back to the first school.
        if(allSchoolBeans.size()>current) {
            current_school = current;
        } else {
            current_school = 0;
        }

        GlobalData.instance().setSchoolId(get_current().id);
        SchoolBean bean = get_current();
        bean.useAllClass = useAllClass;
        set_group_info(bean);
        return bean;
    }

    /**
     * apply writes the preferences in the background; a second set_current overwrites what has not
     * been saved yet.
     */
    void save_current(){
        SharedPreferences pref = m_context.getSharedPreferences("school_list", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("current_school",current_school);
        editor.putBoolean("use_all_class",get_current().useAllClass);
        editor.apply();
    }

    SchoolBean get_current() {
        return allSchoolBeans.get(current_school);
    }

    /**
     * The checked mark is separate from current_school, and only one school is marked at a time.
     * An index at or above the list size is logged and leaves every mark unchanged.
     */
    void set_checked(int school) {
        if (school >= allSchoolBeans.size()) {
            Log.e(TAG, "array index overflow!");
            return;
        }
        for(int i=0;i<allSchoolBeans.size();i++){
            if(i==school){
                allSchoolBeans.get(i).setChecked(true);
            }else{
                allSchoolBeans.get(i).setChecked(false);
            }
        }
    }

    /**
     * With no school marked, the first school is returned.
     */
    SchoolBean get_checked() {
        for (SchoolBean schoolBean : allSchoolBeans) {
            if (schoolBean.isChecked()) {
                return schoolBean;
            }
        }
        return allSchoolBeans.get(0);
    }

    /**
     * The teaching and privilege groups are always published. The active groups come from
     * privilegeGroups when useAllClass is set, or when courseGroups is null or empty, and
     * otherwise from courseGroups.
     */
    void set_group_info(SchoolBean school) {
        GlobalData.instance().setTeachGroupInfos(school.courseGroups);
        GlobalData.instance().setAllGroupInfos(school.privilegeGroups);
        if(school.useAllClass) {
            GlobalData.instance().setGroupInfos(school.privilegeGroups);
        } else {
            if (school.courseGroups != null && !school.courseGroups.isEmpty()) {
                GlobalData.instance().setGroupInfos(school.courseGroups);
            }
            else {
                GlobalData.instance().setGroupInfos(school.privilegeGroups);
            }
        }
        has_school_info = true;
        print_current();
    }

    void set_current(int school) {
        if (school >= allSchoolBeans.size()) {
            Log.e(TAG, "array index overflow!");
            return;
        }

        // 1.初始化数据
        current_school = school;
        SchoolBean sb = get_current();

        //  设置当前学校
        GlobalData.instance().setSchoolId(sb.id);
        // 设置当前的班级
        set_group_info(sb);
    }

    void print_current() {
        SchoolBean sb = get_current();
        PLog.d("school=%s(%s), class=%s", sb.name, sb.id, GlobalData.instance().getGroupStr());
    }

    /**
     * Unlike the single-argument version, this also clears the flower list and stores the new
     * all-classes choice on the bean before the groups are chosen.
     */
    void set_current(int school, boolean useAllClass) {
        if (school >= allSchoolBeans.size()) {
            Log.e(TAG, "array index overflow!");
            return;
        }

        // 1.初始化数据
        current_school = school;
        SchoolBean sb = get_current();

        //  设置当前学校
        GlobalData.instance().setSchoolId(sb.id);
        // 擦除花名册列表的信息
        BadgeInfoUtil.setFlowerList(null);
        sb.useAllClass = useAllClass;
        // 设置当前的班级
        set_group_info(sb);
    }
}
