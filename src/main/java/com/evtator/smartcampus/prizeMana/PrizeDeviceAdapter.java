/*
 * A list adapter that shows Bluetooth device names from a list of strings, one row per entry,
 * reusing recycled rows through a ViewHolder. The first row gets a visible dot and a different
 * signal icon from the others.
 */
package com.evtator.smartcampus.prizeMana;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

/**
 * 蓝牙设备列表
 */

public class PrizeDeviceAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mData;

    public PrizeDeviceAdapter(Context mContext, List<String> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }


    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.prize_device_item, null);
            viewHolder.btName = convertView.findViewById(R.id.bt_name);
            viewHolder.dotIv = convertView.findViewById(com.evtator.smartband.R.id.dot_iv);
            viewHolder.btIv = convertView.findViewById(R.id.bt_signal);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String jsonName = mData.get(position);
        viewHolder.btName.setText(jsonName);

        // Both branches set the dot and the icon, because a recycled row may come from a position
        // of the other kind.
        if (position == 0) {
            viewHolder.dotIv.setVisibility(View.VISIBLE);
            viewHolder.btIv.setImageResource(R.drawable.ic_bt_scale1);
        } else {
            viewHolder.dotIv.setVisibility(View.GONE);
            viewHolder.btIv.setImageResource(R.drawable.ic_bt_scale2);
        }
        return convertView;
    }


    private class ViewHolder {
        private TextView btName;
        private ImageView dotIv;
        private ImageView btIv;
    }
}
