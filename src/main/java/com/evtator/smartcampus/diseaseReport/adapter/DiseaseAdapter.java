/*
 * Shows the fixed symptom-name array, loaded once from resources, as centred TextView cells built
 * in code rather than inflated.
 */
package com.evtator.smartcampus.diseaseReport.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

/**
 * 病疫筛选里可点选的症状名(teacher_disease_name)
 */
public class DiseaseAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mNames;

    public DiseaseAdapter(Context context) {
        mContext = context;
        mNames = context.getResources().getStringArray(R.array.teacher_disease_name);
    }

    /**
     * Returns the same name as getItem but typed as String; the position must be within the array.
     */
    public String getViewText(int position) {
        return mNames[position];
    }

    @Override
    public int getCount() {
        return mNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Style is applied only to new views. Recycled views keep their style and only get the new
        // text.
        if (textView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            // With no unit given, the 14 is in sp.
            textView.setTextSize(14);
            textView.setTextColor(mContext.getResources().getColor(R.color.color4));
            textView.setBackgroundResource(R.drawable.gray_stroke_20);
        }
        textView.setText(mNames[position]);
        return textView;
    }
}
