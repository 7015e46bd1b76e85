/*
 * Adapts a flat list of StudentMedalBean into two row kinds: grade summary rows when isGrade is
 * set and medal detail rows otherwise. Both kinds share one layout, and getView shows one of two
 * sections in it. Detail rows may show a link whose click reports the row position to an
 * OnAnswerDetailListener. The activity maps that position back into the same list.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.ImageUtils;

import java.util.List;

public class StudentMedalDetailsAdapter extends BaseAdapter{

	private List<StudentMedalBean> mDatas = null;
	private Context mContext = null;

	public StudentMedalDetailsAdapter(Context context, List<StudentMedalBean> datas) {
		this.mContext = context;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		if (null == mDatas) {
			return 0;
		}
		return mDatas.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,R.layout.student_medal_details_item, null);
			holder = new ViewHolder();
			holder.itemBg = convertView.findViewById(R.id.item_bg);
			holder.gradeRl = convertView.findViewById(R.id.grade_rl);
			holder.gradeRlTv = convertView.findViewById(R.id.grade_rl_tv);
			holder.detailsRl = convertView.findViewById(R.id.details_rl);
			holder.medalIv = convertView.findViewById(R.id.medal_iv);
			holder.medalNameTv = convertView.findViewById(R.id.medal_name_tv);
			holder.obtainWaysTv = convertView.findViewById(R.id.obtain_ways_tv);
			holder.obtainTimeTv = convertView.findViewById(R.id.obtain_time_tv);
			holder.scoreTv = convertView.findViewById(R.id.score_tv);
			holder.classRankTv = convertView.findViewById(R.id.class_rank_tv);
			holder.gradeRankTv = convertView.findViewById(R.id.grade_rank_tv);
			holder.answerDetail = convertView.findViewById(R.id.answer_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		StudentMedalBean bean = mDatas.get(position);
		// A summary row builds HTML so that Html.fromHtml enlarges the two numbers with big tags.
		// For example, totalscored 40 and totalmedalnums 3 render those figures larger inside the
		// sentence.
		if (bean.isGrade) {
			holder.itemBg.setBackgroundResource(R.drawable.yellow_10_bg);
			holder.gradeRl.setVisibility(View.VISIBLE);
			holder.detailsRl.setVisibility(View.GONE);
			String gradeScore = bean.gradename + "总计得分 <big>" + bean.totalscored + "</big> 分，获得奖章 <big>" + bean.totalmedalnums + "</big> 枚";
			holder.gradeRlTv.setText(Html.fromHtml(gradeScore));
		} else {
			holder.itemBg.setBackgroundResource(R.drawable.white_10_bg);
			holder.gradeRl.setVisibility(View.GONE);
			holder.detailsRl.setVisibility(View.VISIBLE);
			ImageUtils.loadRoundImage(mContext, 0, bean.icon, R.drawable.default_contention, holder.medalIv);
			holder.medalNameTv.setText(bean.medalname);
			holder.obtainWaysTv.setText("获得方式: " + bean.sourcename);
			holder.obtainTimeTv.setText("获得时间: " + bean.awardTime);
			holder.scoreTv.setText("得分: " + bean.totalScore);
			holder.classRankTv.setText("班级排名: " + bean.classrank);
			holder.gradeRankTv.setText("年级排名: " + bean.graderank);
			// Visibility is decided in two steps. isSubmit == 1 shows the link, and way == 2 then
			// forces it visible with the award-detail label. So isSubmit 0 with way 2 shows
			// "查看颁章明细", while isSubmit 0 with way 0 hides it.
			if (bean.isSubmit == 1) {
				holder.answerDetail.setVisibility(View.VISIBLE);
			} else {
				holder.answerDetail.setVisibility(View.GONE);
			}
			if(bean.way == 2){
				holder.answerDetail.setVisibility(View.VISIBLE);
				holder.answerDetail.setText("查看颁章明细");
			}else{
				holder.answerDetail.setText("查看答题明细");
			}
			// A new listener is attached on every bind so it captures this row's current position
			// rather than the position of the record a recycled view held before.
			holder.answerDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The adapter's listener field is read at click time, so a listener set after
					// the list is shown still takes effect, and clicks with none set do nothing.
					if (onAnswerDetailListener != null) {
						onAnswerDetailListener.onAnswerDetail(position);
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		RelativeLayout itemBg;
		RelativeLayout gradeRl;
		TextView gradeRlTv;
		RelativeLayout detailsRl;
		ImageView medalIv;
		TextView medalNameTv;
		TextView obtainWaysTv;
		TextView obtainTimeTv;
		TextView scoreTv;
		TextView classRankTv;
		TextView gradeRankTv;
		TextView answerDetail;
	}

	private OnAnswerDetailListener onAnswerDetailListener = null;

	public interface OnAnswerDetailListener {
		void onAnswerDetail(int position);
	}

	public void setOnAnswerDetailListener(OnAnswerDetailListener onAnswerDetailListener) {
		this.onAnswerDetailListener = onAnswerDetailListener;
	}

}
