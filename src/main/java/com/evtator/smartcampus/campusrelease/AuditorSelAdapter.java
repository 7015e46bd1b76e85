/*
 * Backs a list of selected auditors in which each row shows an avatar, a name and a delete icon,
 * while a null entry renders as an add tile with the name and delete icon hidden. Rows are
 * recycled through a ViewHolder kept in the view's tag. Tapping a delete icon only reports the row
 * position to the listener set through setOnDelListener; nothing is removed here, so the caller
 * changes the list and refreshes the adapter.
 */
package com.evtator.smartcampus.campusrelease;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import java.util.List;

public class AuditorSelAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so changes the caller makes show after a refresh; null elements are
     * allowed and mean the add tile.
     */
    private List<AuditorBean> datas;
    private class ViewHolder{
        ImageView iconView;
        ImageView delBtn;
        TextView auditorName;
    }

    public interface OnDelListener{
        public void onDelListener(int position);
    }
    private OnDelListener mOnDelListener = null;

    public AuditorSelAdapter(Context context, List<AuditorBean> datas) {
        this.mContext = context;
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
        // The position doubles as the id, so ids are not stable across removals.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder vh = null ;
        // Inflate and look up child views only when no recycled row is supplied.
        if (view == null)
        {
            // attachToRoot is false because the AdapterView adds the row itself.
            view = LayoutInflater.from(mContext).inflate(R.layout.auditor_select_item, viewGroup,false);
            vh = new ViewHolder();
            vh.iconView = (ImageView)view.findViewById(R.id.icon_view);
            vh.delBtn = (ImageView) view.findViewById(R.id.del_btn);
            vh.auditorName = (TextView) view.findViewById(R.id.auditor_name);
            view.setTag(vh);
        }else {
            vh = (ViewHolder)view.getTag();
        }

        AuditorBean bean = datas.get(position);
        // Both branches set visibility because a recycled row may still carry the other branch's
        // state.
        if(bean == null){
            vh.iconView.setImageResource(R.drawable.cottoms_add);
            vh.delBtn.setVisibility(View.GONE);
            vh.auditorName.setVisibility(View.GONE);
        }else {
            // Rounded avatar with a 10dp corner radius, falling back to the default student
            // drawable.
            ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(10), bean.imgurl, com.evtator.smartband.R.drawable.default_student, vh.iconView);
            vh.delBtn.setVisibility(View.VISIBLE);
            vh.auditorName.setVisibility(View.VISIBLE);
            vh.auditorName.setText(bean.userName);
        }
        // Re-bound on every call so a recycled row reports its current position, not the one it
        // was first built for.
        vh.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before a listener is registered are ignored.
                if(mOnDelListener != null)
                    mOnDelListener.onDelListener(position);
            }
        });
        return view;
    }


    public void setOnDelListener(OnDelListener onDelListener){
        mOnDelListener = onDelListener;
    }
}
