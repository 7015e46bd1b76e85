/*
 * Lists flower templates by name, each row with an import button that reports the row's position
 * to a listener set through setOnImportClickListener. Rows are recycled through a ViewHolder kept
 * in the view tag, and a null list gives no rows.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.ArrayList;
import java.util.List;

public class FlowerTemplateAdapter extends BaseAdapter {
    private Context mContext;
    private List<FlowerTemplateBean> datas = new ArrayList<FlowerTemplateBean>();
    private OnImportClickListener mOnImportClickListener = null;

    public FlowerTemplateAdapter(Context mContext,List<FlowerTemplateBean> mBeanList){
        this.mContext = mContext;
        this.datas = mBeanList;
    }

    @Override
    public int getCount() {
        return datas==null?0:datas.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.custom_flower_template_item, null);
            holder.flowerTemplateName = (TextView) view.findViewById(R.id.flower_template_name);
            holder.importBtn = (TextView) view.findViewById(R.id.import_btn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String name = datas.get(position).name;
        holder.flowerTemplateName.setText(name);
        // A new click listener is attached on every bind, so a recycled button reports its current
        // position rather than the one it was first created for. The listener field is read at
        // click time, so a listener set after the rows are drawn still receives clicks. With none
        // set, clicks do nothing.
        holder.importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnImportClickListener != null){
                    mOnImportClickListener.onImportClick(position);
                }
            }
        });


        return view;
    }

    public void setOnImportClickListener(OnImportClickListener listener){
        this.mOnImportClickListener = listener;
    }

    /**
     * Receives the position of the row whose import button was tapped; that position indexes the
     * list given to the constructor.
     */
    public interface OnImportClickListener{
        void onImportClick(int position);
    }

    private class ViewHolder{
        public TextView flowerTemplateName;
        public TextView importBtn;
    }
}
