/*
 * Binds StudentMedalRankBean rows into ranking items showing rank, score and student name. Ranks 1
 * to 3 are coloured red, orange and yellow, and all other ranks black. In integral mode the action
 * button is hidden and the medal count is shown instead; otherwise the button's label follows the
 * medal flag. The adapter sets no click handlers, and each row caches its views in a ViewHolder
 * kept in the row's tag.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.ArrayList;

public class GradeMedalRankingAdapter extends BaseAdapter {

	private Context mContext = null;
	private ArrayList<StudentMedalRankBean> mDatas;
	/**
	 * Only the three-argument constructor sets this; the two-argument one keeps the button mode.
	 */
	private boolean mIsIntegral = false;

	public GradeMedalRankingAdapter(Context context, ArrayList<StudentMedalRankBean> arrayList) {
		super();
		mContext = context;
		mDatas = arrayList;
	}
	
	public GradeMedalRankingAdapter(Context context, ArrayList<StudentMedalRankBean> arrayList, boolean isIntegral) {
		super();
		mContext = context;
		mDatas = arrayList;
		mIsIntegral = isIntegral;
	}

	@Override
	public int getCount() {
		int iRet = 0;

		do {
			if (mDatas == null) {
				iRet = 0;
				break;
			}

			iRet = mDatas.size();
		} while (false);

		return iRet;
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.contention_class_ranking_item, null);
			holder.tv1 = (TextView) convertView.findViewById(R.id.stat_tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.stat_tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.stat_tv3);
			holder.button = (TextView) convertView.findViewById(R.id.button);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		StudentMedalRankBean ranking = mDatas.get(position);
		// The colour is set on every bind, including black for other ranks, so a recycled row
		// never keeps a podium colour.
		if (ranking.rank == 1) {
			holder.tv1.setTextColor(Color.rgb(255, 0, 0));
		} else if (ranking.rank == 2) {
			holder.tv1.setTextColor(Color.rgb(255, 104, 0));
		} else if (ranking.rank == 3) {
			holder.tv1.setTextColor(Color.rgb(255, 204, 0));
		} else {
			holder.tv1.setTextColor(Color.rgb(0, 0, 0));
		}

		holder.tv1.setText(String.valueOf(ranking.rank));
		holder.tv2.setText(ranking.score);
		holder.tv3.setText(ranking.studentname);
		if(mIsIntegral){
			holder.button.setVisibility(View.GONE);
			holder.num.setVisibility(View.VISIBLE);
			// Appending "" turns the medal count into text.
			holder.num.setText(ranking.medalnums+"");
		}else{
			// An isgetmedal of 1 shows the revoke label "撤销" with its repeal shape. Any other
			// value shows the award label "颁章" with the blue shape from the smartband resources.
			if (ranking.isgetmedal == 1) {
				holder.button.setText("撤销");
				holder.button.setBackgroundResource(R.drawable.meeting_item_btn_repeal_shape);
			} else {
				holder.button.setText("颁章");
				holder.button.setBackgroundResource(com.evtator.smartband.R.drawable.meeting_item_btn_blue_shape);
			}
		}

		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView button;
		TextView num;
	}

}
