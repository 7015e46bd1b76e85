/*
 * Binds the roster cursor to grid cells on the invite screen: each cell shows a name, an avatar
 * and a selection frame drawn from the activity's shared roster state. It reads the checked and
 * invited flags from the parent activity's studentListBean using the row's _id, and stores that
 * _id as the view tag that the activity's click handler reads back. The pinned-header methods do
 * nothing.
 */
package com.evtator.smartcampus.evaluation;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.student.IPinnedHeader;

public class InviteEvaluationAdapter extends CursorAdapter implements IPinnedHeader {
	private InviteEvaluationActivity parent;

	InviteEvaluationAdapter(InviteEvaluationActivity parent, Cursor cursor) {
		// autoRequery is false, so CursorAdapter does not requery the cursor when its content
		// changes.
		super(parent, cursor, false);
		this.parent = parent;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_invite_student, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView)view.findViewById(R.id.tv_name)).setText(cursor.getString(cursor.getColumnIndex("name")));
		ImageView imageView = (ImageView) view.findViewById(R.id.iv_student_avatar);
		String icon_url = cursor.getString(cursor.getColumnIndex("photo"));
		// The sex column picks the placeholder shown until the photo loads: 0 gives the girl
		// default, 1 the boy default, and any other value the neutral one.
		if (cursor.getInt(cursor.getColumnIndex("sex"))==0){
			((RequestBuilder) Glide.with(context)
					.load(icon_url)
					.placeholder(R.drawable.icon_girl_default))
					.into(imageView);
		}else if (cursor.getInt(cursor.getColumnIndex("sex"))==1){
			((RequestBuilder) Glide.with(context)
					.load(icon_url)
					.placeholder(R.drawable.icon_boy_default))
					.into(imageView);
		}else {
			((RequestBuilder) Glide.with(context)
					.load(icon_url)
					.placeholder(R.drawable.icon_nothing_sex_default))
					.into(imageView);
		}

		int index = cursor.getInt(cursor.getColumnIndex("_id"));
		SystemApiStudentBean studentBean = parent.studentListBean.get(index);
		View v_selected_frame = view.findViewById(R.id.v_selected_frame);
		// Checked and already invited students both get the frame. INVISIBLE rather than GONE
		// keeps every cell the same size, and the else branch is needed because views are
		// recycled.
		if (studentBean.checked || studentBean.invited) {
			v_selected_frame.setVisibility(View.VISIBLE);
		} else {
			v_selected_frame.setVisibility(View.INVISIBLE);
		}
		// The click handler in InviteEvaluationActivity reads this tag to find the student.
		view.setTag(index);
	}

	@Override
	public void configurePinnedHeader(View header, int position) {

	}

	@Override
	public int getPinnedHeaderState(int position) {
		return 0;
	}
}
