/*
 * Feeds a ListView from the ranking list, one row per bean showing its score and its rank over
 * graderank, with rows flagged isTag drawn in orange on a framed background. The list is kept by
 * reference, so the owner changes its contents and calls notifyDataSetChanged to redraw.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class TaskScoreRankingAdapter extends BaseAdapter {
	private Context mContext;
	private List<EyasBadgeScoreBean> dataList;
	private LayoutInflater inflater;
	
	public TaskScoreRankingAdapter(Context mContext, List<EyasBadgeScoreBean> dataList){
		this.mContext = mContext;
		this.dataList = dataList;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		EyasBadgeScoreBean scoreBean = dataList.get(position);
		return scoreBean;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holdView;
		// Rows are recycled: a new view stores its two TextViews in a ViewHolder tag, and a reused
		// view reads them back instead of searching again.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.task_score_ranking_item_layout, null);
			holdView = new ViewHolder();
			holdView.scoreTv = (TextView)convertView.findViewById(R.id.task_score_ranking_item1_tv);
			holdView.rankingTv = (TextView)convertView.findViewById(R.id.task_score_ranking_item2_tv);
			convertView.setTag(holdView);
		}else{
			holdView = (ViewHolder)convertView.getTag();
		}
		
		EyasBadgeScoreBean scoreBean = dataList.get(position);
		holdView.scoreTv.setText(String.valueOf(scoreBean.score));
		// For rank 3 and graderank 45 this shows "3 / 45".
		holdView.rankingTv.setText(String.valueOf(scoreBean.rank)+" / "+String.valueOf(scoreBean.graderank));
		//如果为我的分数和排名,加底框和颜色标记
		if(scoreBean.isTag){
			holdView.scoreTv.setTextColor(Color.parseColor("#ff7800"));
			holdView.rankingTv.setTextColor(Color.parseColor("#ff7800"));
			convertView.setBackgroundResource(R.drawable.task_score_ranking_item_bg_shape);
		}else{
			// Colours and background are reset here because a recycled view may still carry a
			// highlighted row's styling.
			holdView.scoreTv.setTextColor(Color.parseColor("#000000"));
			holdView.rankingTv.setTextColor(Color.parseColor("#000000"));
			convertView.setBackgroundResource(0);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView scoreTv;
		public TextView rankingTv;
	}

}
