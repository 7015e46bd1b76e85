/*
 * Orders StudentBean items by their pinyin field: equal strings tie, the two marker values are
 * pinned to the ends, and all other strings compare lexicographically.
 */
package com.evtator.smartcampus.student;

import com.evtator.smartcampus.bean.StudentBean;

import java.util.Comparator;

public class PinyinStudentComparator implements Comparator<StudentBean> {
	public PinyinStudentComparator() {
	}

	public int compare(StudentBean o1, StudentBean o2) {
		// 按拼音排序，"@"排在最前，"#"排在最后
		if (o1.pinyin.equals(o2.pinyin)) {
			return 0;
		} else if (o1.pinyin.equals("@") || o2.pinyin.equals("#")) {
			return -1;
		} else if (o1.pinyin.equals("#") || o2.pinyin.equals("@")) {
			return 1;
		} else {
			return o1.pinyin.compareTo(o2.pinyin);
		}
	}
}
