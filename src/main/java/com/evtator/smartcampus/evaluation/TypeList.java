/*
 * Keeps ten type entries, numbered 1 to 10, with at most one marked checked, and lets callers move
 * or read that single selection.
 */
package com.evtator.smartcampus.evaluation;

import android.content.Context;

import com.evtator.inforelease.util.PLog;

import java.util.ArrayList;
import java.util.List;

public class TypeList {

  List<TypeBean> m_atb;
  Context m_context;

  public TypeList(Context context, int type) {

    m_atb = new ArrayList<TypeBean>();
    m_context = context;

    // Type numbers start at 1, so position i holds type i+1. A type outside 1 to 10 leaves every
    // entry unchecked.
    for (int i = 0; i < 10; i++) {
      TypeBean tb = new TypeBean();
      tb.type = i + 1;
      tb.name = EvaluateByParentActivity.getType(tb.type);
      if(tb.type == type){
        tb.checked = true;
      }else{
        tb.checked = false;
      }
      m_atb.add(tb);
    }
  }

  public void set_checked(int pos){

    if (pos >= m_atb.size()) {
      PLog.e("array index overflow!");
      return;
    }

    // Clears every other entry so only pos stays checked. A negative pos matches no index and
    // leaves all entries unchecked.
    for(int i=0; i<m_atb.size(); i++){
      TypeBean tb = m_atb.get(i);
      if (i == pos) {
        tb.setChecked(true);
      }else{
        tb.setChecked(false);
      }
    }

  }

  public TypeBean get_checked(){

    for(TypeBean tb:m_atb){
      if(tb.isChecked())
        return tb;
    }

    // With nothing checked, falls back to the first entry, type 1.
    return m_atb.get(0);
  }
}
