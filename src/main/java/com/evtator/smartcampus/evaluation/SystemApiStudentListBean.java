/*
 * Builds a sorted student list from a JSON reply and exposes it by position, as a MatrixCursor for
 * cursor-based views, or as a list of names. The constructor does all the work once, so get,
 * getCursor and getList all see the same filtered, sorted order.
 */
package com.evtator.smartcampus.evaluation;

import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemApiStudentListBean {
    ArrayList<SystemApiStudentBean> students;

    /**
     * Reads the "students" array, skips the entry whose sid equals sidTmp, then sorts by sortname
     * ignoring case. With sids 3, 7 and 9 and a sidTmp of 7, the list keeps 3 and 9.
     */
    SystemApiStudentListBean(JSONObject obj, int sidTmp) {
        JSONArray classes = obj.optJSONArray("students");

        students = new ArrayList();

        for (int i=0; i<classes.length(); i++) {
            JSONObject object = classes.optJSONObject(i);
            SystemApiStudentBean sb = new SystemApiStudentBean(object);
            if(sb.sid != sidTmp){
                students.add(sb);
            }
        }

        Collections.sort(students, new SortStudent());
    }

    SystemApiStudentBean get(int pos) {
        return students.get(pos);
    }

    MatrixCursor getCursor() {
        String[] columns = { "_id", "sid", "name", "photo", "sex"};
        MatrixCursor mc = new MatrixCursor(columns);
        for (int i=0; i<students.size(); i++) {
            SystemApiStudentBean sc = students.get(i);
            // The _id column is the list position, so row 0 is the first student after sorting.
            Object[] values = new Object[] {i, sc.sid, sc.name, sc.photo, sc.sex};
            mc.addRow(values);
        }

        return mc;
    }

    ArrayList<String> getList() {
        ArrayList<String> titleList = new ArrayList<String>();
        for (int i=0; i<students.size(); i++) {
            SystemApiStudentBean sb = students.get(i);
            titleList.add(sb.name);
        }

        return titleList;
    }

    private class SortStudent implements Comparator<SystemApiStudentBean> {
        @Override
        public int compare(SystemApiStudentBean o1, SystemApiStudentBean o2) {
            return o1.sortname.compareToIgnoreCase(o2.sortname);
        }
    }
}
