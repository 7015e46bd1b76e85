/*
 * A CursorAdapter that shows one card per invited classmate, with name, photo and an editable
 * remark. Each row's cursor _id is an index into the activity's evaluateInvitedList. A TextWatcher
 * on each EditText writes typed text back into that entry and sets isEdit, which the activity's
 * save reads. Editing is disabled, with an overlay that shows a toast, when the activity's
 * BeginEndTime says the period is closed.
 */
package com.evtator.smartcampus.evaluation;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;

import java.util.Objects;

public class EvaluateClassmateAdapter extends CursorAdapter {

    /**
     * The owning activity, used for its shared student data, its time window and as the Glide
     * context.
     */
    EvaluateClassmateActivity eca;

    public EvaluateClassmateAdapter(EvaluateClassmateActivity eca, Cursor c) {
        super(eca, c, false);
        this.eca = eca;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_evaluate_classmate, parent, false);
        EditText et_evaluation = rootView.findViewById(R.id.et_evaluation);
        // A tag of -1 marks a view that is not yet bound, so its watcher ignores changes until
        // bindView sets a real index.
        et_evaluation.setTag(-1);
        et_evaluation.addTextChangedListener(new MyWatcher(et_evaluation));
        return rootView;
    }


    /**
     * Builds a debug line with one "index(name)='remark' " entry per invitee, for example
     * "0(A)='good' 1(B)='null' ".
     */
    String getRemark() {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < eca.mStudent.evaluateInvitedList.size(); i ++) {
            EvaluateInvitedBean eib = eca.mStudent.evaluateInvitedList.get(i);
            sb.append(String.format("%s(%s)='%s' ", i, eib.empname, eib.remark));
        }
        return sb.toString();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // _id is the list index written by getRealData. Name, photo and remark are all read from
        // the live bean rather than the cursor.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String name = eca.mStudent.evaluateInvitedList.get(id).empname;
        String photo = eca.mStudent.evaluateInvitedList.get(id).photo;
        String remark = eca.mStudent.evaluateInvitedList.get(id).remark;

        TextView tv_caution = view.findViewById(R.id.tv_caution);
        tv_caution.setText(String.format("评价 %s 同学本学期的表现。", name));
        ImageView iv_student_avatar = view.findViewById(R.id.iv_student_avatar);
        Glide.with(eca)
                .load(photo)
                .placeholder(com.evtator.smartband.R.drawable.default_student)
                .into(iv_student_avatar);
        View et_view = view.findViewById(R.id.et_view);
        EditText et_evaluation = view.findViewById(R.id.et_evaluation);

        // The tag is set before setText because setText fires the watcher, and that must update
        // the bean for this row, not a recycled one. Here the text equals the stored remark, so
        // isEdit is not set.
        et_evaluation.setTag(id);
        et_evaluation.setEnabled(eca.bet.isValidTime());
        et_evaluation.setText(remark);

        if (!eca.bet.isValidTime()) {
            et_view.setVisibility(View.VISIBLE);
            et_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showShortToast("当前时段不可编辑");
                }
            });
        }
    }

    class MyWatcher implements TextWatcher{

        EditText parent;

        MyWatcher(EditText p) {
            parent = p;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            Integer id = (Integer) parent.getTag();
            if(id < 0) {
                return;
            }
            EvaluateInvitedBean eib = eca.mStudent.evaluateInvitedList.get(id);
            // A change counts as an edit only when a remark already existed. A bean with a null
            // remark bound to an empty field just becomes "" without the flag, and the next real
            // change sets it.
            if(eib.remark != null && !Objects.equals(eib.remark, s.toString())) {
                eib.isEdit = true;
            }
            eib.remark = s.toString();
            if(eib.remark == null) {
                eib.remark = "";
            }
        }
    }
}
