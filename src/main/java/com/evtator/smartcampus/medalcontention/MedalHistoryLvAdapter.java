/*
 * Binds a list of medal history records to recycled list rows and styles each row as earned or not
 * earned. getView either inflates a row and caches its child views in a ViewHolder stored as the
 * row's tag, or reuses the holder of a recycled row. It then picks the style from isGet and fills
 * in the text and the icon. The adapter keeps a reference to the list it was given, so a caller
 * that changes that list and then notifies the adapter will see the change.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.evtator.edurelease.R;

import java.util.ArrayList;
import java.util.List;

public class MedalHistoryLvAdapter extends BaseAdapter {
	private List<MedalHistoryInfoBean> mDataList = new ArrayList<MedalHistoryInfoBean>();
	private LayoutInflater mInflater;
	private Context mContext;
	private OnAwardListener onAwardListener = null;
	public String gradeName;

	public MedalHistoryLvAdapter(Context context,List<MedalHistoryInfoBean> dataList) {
		mContext = context;
		mDataList = dataList;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the ListView never calls getItem or getView for it.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position doubles as its id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Looking up each child once and keeping the results in the tag avoids repeated
		// findViewById calls when rows scroll back in.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.medal_history_lv_item_layout, null);
			holder.itemRl = (RelativeLayout) convertView.findViewById(R.id.item_rl);
			holder.img_view = (ImageView) convertView.findViewById(R.id.iv_1);
			holder.medalTitle = (TextView) convertView.findViewById(com.evtator.smartband.R.id.title_tv);
			holder.medalName = (TextView) convertView.findViewById(R.id.name_tv);
			holder.medalTime = (TextView) convertView.findViewById(R.id.time_tv);
			holder.notGetTv = (TextView) convertView.findViewById(R.id.not_get_tv);
			holder.coreTv = (TextView) convertView.findViewById(R.id.tv_core);
			holder.classRankingTv = (TextView) convertView.findViewById(R.id.tv_class_ranking);
			holder.gradeRankingTv = (TextView) convertView.findViewById(R.id.tv_grade_ranking);
			holder.view1 = convertView.findViewById(R.id.view_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MedalHistoryInfoBean bean = mDataList.get(position);
		// Only isGet == 1 counts as earned; 0 or any other value takes the gray branch. Both
		// branches set the same visibilities and colours, because a recycled row keeps the style
		// of whatever record it showed last.
		if(bean.isGet == 1){
			holder.notGetTv.setVisibility(View.GONE);
			holder.view1.setVisibility(View.GONE);
			holder.medalTime.setVisibility(View.VISIBLE);
			holder.itemRl.setBackgroundResource(R.drawable.white_10_bg);
			holder.medalTitle.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.black));
			holder.coreTv.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
			holder.classRankingTv.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
			holder.gradeRankingTv.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text2));
		}else{
			holder.notGetTv.setVisibility(View.VISIBLE);
			holder.view1.setVisibility(View.VISIBLE);
			holder.medalTime.setVisibility(View.GONE);
			holder.itemRl.setBackgroundResource(R.drawable.gray_10_bg);
			holder.medalTitle.setTextColor(mContext.getResources().getColor(R.color.text4));
			holder.coreTv.setTextColor(mContext.getResources().getColor(R.color.text4));
			holder.classRankingTv.setTextColor(mContext.getResources().getColor(R.color.text4));
			holder.gradeRankingTv.setTextColor(mContext.getResources().getColor(R.color.text4));
		}
		// The title and the task-name line both show bean.name, and numbers are concatenated
		// as-is, so a score of 12 shows as "积分 : 12".
		holder.medalTitle.setText(bean.name);
		holder.medalName.setText("任务名称 : "+bean.name);
		holder.medalTime.setText("任务时间 : "+bean.awardTime);
		holder.coreTv.setText("积分 : "+bean.score);
		holder.classRankingTv.setText("班级排名 : "+bean.classrank);
		holder.gradeRankingTv.setText("年级排名 : "+bean.graderank);
		((RequestBuilder) ((RequestBuilder) Glide.with(mContext).load(bean.icon).placeholder(R.drawable.default_contention)).error(R.drawable.default_contention)).into(holder.img_view);

		// Glide shows default_contention while the icon loads and also when loading fails, so an
		// empty or bad icon URL leaves the default image rather than a stale one from a recycled
		// row.
		return convertView;
	}

	private class ViewHolder {
		public RelativeLayout itemRl;
		public ImageView img_view;
		public TextView medalTitle;
		public TextView medalName;
		public TextView medalTime;
		public TextView notGetTv;
		public TextView coreTv;
		public TextView classRankingTv;
		public TextView gradeRankingTv;
		public View view1;
	}

	public interface OnAwardListener {
		void onAwardClick(int position);
	}

	public void setOnAwardListener(OnAwardListener onAwardListener) {
		this.onAwardListener = onAwardListener;
	}
}
