/*
 * Feeds PersonCertData records to a StickyListHeadersListView: one row per record showing time,
 * name and direction, under a sticky header per month. Rows are grouped by the hash of each
 * record's mMonthTime text. This grouping works because the list arrives sorted newest first, so
 * each month's records are contiguous. The activity replaces the whole list through setDataList
 * when its filters change.
 */
package com.evtator.gatecontrollerlib.personcert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.R;
import com.evtator.inforelease.util.LogHelper;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PersonCertAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<PersonCertData> mItemDatas = null;
    private Context mContext;

    public PersonCertAdapter(Context context, List<PersonCertData> datas) {
        mContext = context;
        mItemDatas = datas;
    }

    /**
     * Takes the caller's list as is and refreshes the view at once.
     */
    public void setDataList(List<PersonCertData> itemDatas) {
        mItemDatas = itemDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as empty rather than failing.
        if(mItemDatas == null)
            return 0;
        return mItemDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemDatas.get(position);
    }

    @Override
    public long getHeaderId(int position) {
        if(mItemDatas == null){
            return 0;
        }
        // Equal month strings give equal ids, so all records from one month share a header;
        // getPersonCertDatas keeps only records with mMonthTime set.
        return mItemDatas.get(position).mMonthTime.hashCode();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the filtered list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonCertData item = mItemDatas.get(position);
        if(convertView == null) {
            // Inflates only when no recycled row is offered; every field's text is rewritten each
            // time, so a reused row keeps no stale values.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.personcert_list_item,null);
        }
        TextView certTimeTv = (TextView) convertView.findViewById(R.id.st_time);
        certTimeTv.setText(item.mCertTime);

        TextView nameTv = (TextView) convertView.findViewById(R.id.st_name);
        nameTv.setText(item.mName);

        TextView stateTv = (TextView) convertView.findViewById(R.id.st_state);
        stateTv.setText(item.getStateStr());

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        LogHelper.d("position:" + position);
        String month = mItemDatas.get(position).mMonthTime;
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.index_headerview_layout,null);
        }
        // The header layout's root is used directly as a TextView, so index_headerview_layout must
        // have a TextView root.
        TextView time = (TextView) convertView;
        time.setText(month);
        return convertView;
    }


}
