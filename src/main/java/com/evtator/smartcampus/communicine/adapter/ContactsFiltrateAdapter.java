/*
 * Supplies FiltrateOptionBean filter options to a list-style view, one text row each. A row's text
 * is blue and marked selected when isSel is true, and drawn in a plain color otherwise.
 */
package com.evtator.smartcampus.communicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.FiltrateOptionBean;

import java.util.List;

public class ContactsFiltrateAdapter extends BaseAdapter {

    private Context mContext;
    private List<FiltrateOptionBean> datas;

    public ContactsFiltrateAdapter(Context context, List<FiltrateOptionBean> datas) {
        mContext = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the recycled row's ViewHolder from its tag, so findViewById runs only when a new
        // row is inflated.
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.contacts_filtrate_item
                    , viewGroup, false);
            holder = new ViewHolder();
            holder.itemText = view.findViewById(com.evtator.smartband.R.id.text_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FiltrateOptionBean bean = datas.get(i);
        // Color and selected state are both set on every call, so a reused row never keeps the
        // look of the option it showed before.
        if (bean.isSel) {
            holder.itemText.setTextColor(mContext.getResources().getColor(R.color.blue3));
        } else {
            holder.itemText.setTextColor(mContext.getResources().getColor(R.color.color4));
        }
        holder.itemText.setSelected(bean.isSel);
        holder.itemText.setText(datas.get(i).name);
        return view;
    }

    private class ViewHolder{
        TextView itemText;
    }
}
