/*
 * Binds MedalHistoryInfoBean items to grid cells that show icon, name, score, class rank and grade
 * rank, on a rounded background coloured by grade. It reads the caller's list directly, so the
 * owner changes that list and then notifies. The colour for obtained medals depends on gradeIndex,
 * set through setGradeIndex; until that call it is 0 and no grade colour is chosen.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.ArrayList;
import java.util.List;

public class MedalHistoryGridViewAdapter extends BaseAdapter {

    private static String TAG = MedalHistoryGridViewAdapter.class.getSimpleName();

    private List<MedalHistoryInfoBean> medalList = new ArrayList<MedalHistoryInfoBean>();

    private LayoutInflater layoutInflater;
    private Context context;

    private int gradeIndex;

    public MedalHistoryGridViewAdapter (Context context, List<MedalHistoryInfoBean> medalList) {
        super();

        this.context = context;
        // Stores the caller's list reference, so changes the owner makes appear after
        // notifyDataSetChanged.
        this.medalList = medalList;
        layoutInflater = LayoutInflater.from(context);

        Log.i(TAG, " medalList.size() = " + this.medalList.size());
    }
    
    @Override
    public int getCount() {
        return medalList.size();
    }


    /**
     * Must be called before the grid is drawn for obtained medals to get a grade colour. Values
     * from 1 to myColor.length select a colour.
     */
    public void setGradeIndex(int gradeIndex) { 
        this.gradeIndex = gradeIndex;
    }


    @Override
    public Object getItem(int position) {
        return medalList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i(TAG, "#### getView: position = " + position);
        // Each call inflates a fresh cell and fills a new holder instead of reusing the passed
        // convertView.
        convertView = layoutInflater.inflate(R.layout.medal_history_grid_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_medal_item_top);
        viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.iv_medal_icon);
        viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_medal_name);
        viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score_value);
        viewHolder.tvRanking = (TextView) convertView.findViewById(R.id.tv_ranking_value);
        viewHolder.tvGradeRanking = (TextView) convertView.findViewById(R.id.tv_grade_ranking_value);

        MedalHistoryInfoBean currentMedal = medalList.get(position);

        // The third argument is false for obtained medals and true for the rest, so the two states
        // load the icon differently.
        if (currentMedal.isGet == 1) {
            ContentionUtil.loadContentionImage(currentMedal.icon,viewHolder.mImageView, false);
        } else {
            ContentionUtil.loadContentionImage(currentMedal.icon,viewHolder.mImageView, true);
        }
       
        viewHolder.tvScore.setText(String.valueOf(currentMedal.score));
        viewHolder.tvName.setText(currentMedal.name);
        viewHolder.tvRanking.setText("" + currentMedal.classrank);
        viewHolder.tvGradeRanking.setText("" + currentMedal.graderank);

        // 设置gridview 颜色
        if (currentMedal.isGet == 1) {
            // gradeIndex 2 selects myColor[1]. A gradeIndex outside 1 to myColor.length leaves
            // bgColor at whatever value the bean already had.
            if (gradeIndex >= 1 && gradeIndex <= ContentionConst.myColor.length) {
                final int colorId = ContentionConst.myColor[gradeIndex - 1];  //include 0 index，so reduce one.
                currentMedal.bgColor = colorId;
            }
        } else {
            // Medals not obtained get the medal_bg7 colour whatever the grade.
            currentMedal.bgColor = R.color.medal_bg7;
        }
        // mutate() gives this cell its own drawable state, so setting the colour does not change
        // other views built from the same background resource.
        final GradientDrawable backgroundGradient = (GradientDrawable) viewHolder.llRoot.getBackground().mutate();
        // bgColor holds a colour resource id, which is resolved here against the adapter's
        // context.
        backgroundGradient.setColor(ContextCompat.getColor(context, currentMedal.bgColor));

        return convertView;
    }

    private class ViewHolder {
        public LinearLayout llRoot;
        public ImageView mImageView;
        public TextView tvName;
        public TextView tvScore;
        public TextView tvRanking;
        public TextView tvGradeRanking;
    }
}
