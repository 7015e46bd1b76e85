/*
 * Adapter for a list of two-text rows. It inflates one row layout for each new view and caches the
 * two TextViews in a ViewHolder on the view's tag. It leaves filling those TextViews to an
 * ItemDataListener, which receives the row position. The adapter never reads the items itself; the
 * list only sets the row count.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.ArrayList;

public class CommonMoreListAdapter extends BaseAdapter {
    private static class ViewHolder {
        TextView leftTextView;
        TextView rightTextView;
    }
    private Context mContext;

    /**
     * The caller decides how the item at a position maps onto the left and right texts.
     */
    interface ItemDataListener {
        void refreshItemData(TextView leftTextView, TextView rightTextView, int position);
    }
    private ArrayList mDataList;
    private ItemDataListener mListener = null;

    public CommonMoreListAdapter(Context ctx, ArrayList dataList, ItemDataListener listener) {
        mContext = ctx;
        mDataList = dataList;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.common_morelist_item, null);
            holder.leftTextView = (TextView) view.findViewById(R.id.leftTextView);
            holder.rightTextView = (TextView) view.findViewById(R.id.rightTextView);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        // Without a listener, rows keep whatever text they already had, which for a recycled view
        // is that of an earlier row.
        if(mListener != null) {
            mListener.refreshItemData(holder.leftTextView, holder.rightTextView, position);
        }
        return view;
    }
}
