/*
 * Builds eight grade entries with levels 1 to 8, each named by HonorViewActivity.getGrade. At most
 * one entry is checked: construction marks the entry matching check_grade, set_checked moves the
 * mark to a zero-based index, and get_checked returns the checked entry.
 */
package com.evtator.smartcampus.user;

import android.content.Context;

import com.evtator.inforelease.util.PLog;

import java.util.ArrayList;
import java.util.List;

public class GradeList {
	
	List<GradeBean> m_agb = new ArrayList<GradeBean>();
	Context m_context;
    public GradeList(Context c,int check_grade){
        m_context = c;

        for(int i=0;i<8;i++){
			GradeBean gb = new GradeBean();
			gb.level = i+1;
			gb.name = HonorViewActivity.getGrade(gb.level);
			// A check_grade outside 1 to 8 leaves every entry unchecked.
			if(gb.level==check_grade)
				gb.checked = true;
			else
				gb.checked = false;

			m_agb.add(gb);
		}
    }
    
    public void set_checked(int i){
		// i is a zero-based index, so index 2 is level 3. A negative i passes this check, matches
		// no entry and clears every mark.
		if(i>=m_agb.size()){
			PLog.e("array index overflow!");
			return;
		}
		
		for(int j=0;j<m_agb.size();j++){
			GradeBean gb = m_agb.get(j);
			if(j==i){
				gb.setChecked(true);
			}else{
				gb.setChecked(false);
			}
		}
	}
	/**
	 * Returns the first checked entry. With none checked it falls back to index 0, which is level
	 * 1.
	 */
	public GradeBean get_checked(){
		for(GradeBean gb:m_agb){
			if(gb.isChecked()){
				return gb;
			}
		}
		//default return first
		return m_agb.get(0);
	}
}
