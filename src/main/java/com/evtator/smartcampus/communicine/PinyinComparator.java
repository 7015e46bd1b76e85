/*
 * Orders contacts by letter only; letters must be non-null, and equal letters compare as 0, so a
 * stable sort keeps their order.
 */
package com.evtator.smartcampus.communicine;

import com.evtator.smartcampus.communicine.json.SortModel;

import java.util.Comparator;

/**
 * 通讯录按首字母排序，"@"排在最前，"#"排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.letter.equals(o2.letter)) {
			return 0;
		} else if (o1.letter.equals("@") || o2.letter.equals("#")) {
			return -1;
		} else if (o1.letter.equals("#") || o2.letter.equals("@")) {
			return 1;
		} else {
			return o1.letter.compareTo(o2.letter);
		}
	}
}
