/*
 * Turns a guardian relation string into a display name or into an avatar drawable, matching
 * strings exactly.
 */
package com.evtator.smartcampus.mainui;

import com.evtator.edurelease.R;

public class RelationHelper {

    /**
     * 获取监护人关系, 如果没有, 或者非法,则用默认的监护人
     */
    public static String getRelation(String rawRelation) {
        // null, blank text such as "  ", or 其他 (other) all become 家长 (parent); any other value is
        // returned as given.
        if(rawRelation == null || rawRelation.trim().isEmpty() || rawRelation.equals("其他"))
            return "家长";
        return rawRelation;
    }

    /**
     * Matches exact strings for father, mother and the four grandparents; the maternal
     * grandparents 外公 and 外婆 reuse the paternal grandparent icons, any other value gets fma_qita,
     * and a null relation throws.
     */
    public static int getRelationRes(String relation) {
        if(relation.equals("爸爸"))
            return R.drawable.fma_baba;
        if(relation.equals("妈妈"))
            return R.drawable.fma_mama;
        if(relation.equals("爷爷"))
            return R.drawable.fma_yeye;
        if(relation.equals("奶奶"))
            return R.drawable.fma_nlnl;
        if(relation.equals("外公"))
            return R.drawable.fma_yeye;
        if(relation.equals("外婆"))
            return R.drawable.fma_nlnl;

        return R.drawable.fma_qita;
    }
}
