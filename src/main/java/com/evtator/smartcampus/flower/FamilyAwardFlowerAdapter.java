/*
 * Adapts a list of BadgeRemarkBean records into list rows, each showing a title, an optional
 * remark, a signed coloured point value and an image loaded through FlowerUtil. Rows are inflated
 * once and then recycled through a ViewHolder kept in the view's tag, so getView only rebinds
 * values. A null list counts as zero rows.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.FlowerUtil;

import java.util.ArrayList;
import java.util.List;

public class FamilyAwardFlowerAdapter extends BaseAdapter {
    private Context mContext;
    private List<BadgeRemarkBean> datas = new ArrayList<BadgeRemarkBean>();

    /**
     * Keeps the caller's list reference in place of the empty default, so later changes to that
     * list appear once the adapter is refreshed.
     */
    public FamilyAwardFlowerAdapter(Context mContext, List<BadgeRemarkBean> datas) {
        this.mContext = mContext;
        this.datas = datas;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are cached in a holder stored as the tag; otherwise that holder is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.family_flower_item, null);
            holder.badgeBonuspoint = (TextView) view.findViewById(R.id.bonuspoint);
            holder.badgeTitle = (TextView) view.findViewById(R.id.title);
            holder.badgeRemark = (TextView) view.findViewById(R.id.remark);
            holder.badgeImg = (ImageView) view.findViewById(R.id.flower_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BadgeRemarkBean bean = datas.get(i);
        holder.badgeTitle.setText(bean.badgeTitle);

        // A null remark clears the text, so a recycled row does not keep the previous row's remark.
        if(bean.badgeRemark!=null){
            holder.badgeRemark.setText(bean.badgeRemark);
        } else {
            holder.badgeRemark.setText("");
        }


        // prop 1 shows the points in red with a minus sign, and any other prop shows them in green
        // with a plus. The sign is added only for zero or positive values, because a negative
        // number already prints its own minus. Example: prop 1 with 5 gives -5, prop 0 with 5
        // gives +5, and -2 gives -2 in either branch.
        if (bean.prop == 1) {
            holder.badgeBonuspoint.setTextColor(mContext.getResources().getColor(R.color.text_red));
            if (bean.bonuspoint >= 0) {
                holder.badgeBonuspoint.setText("-" + bean.bonuspoint);
            } else {
                holder.badgeBonuspoint.setText(bean.bonuspoint + "");
            }
        } else {
            holder.badgeBonuspoint.setTextColor(mContext.getResources().getColor(R.color.text_green_color));
            if (bean.bonuspoint >= 0) {
                holder.badgeBonuspoint.setText("+" + bean.bonuspoint);
            } else {
                holder.badgeBonuspoint.setText(bean.bonuspoint + "");
            }
        }


        // The image is loaded by title and url on every bind, recycled rows included.
        FlowerUtil.loadFlower(mContext, holder.badgeImg, bean.badgeTitle, bean.imgUrl);
        return view;
    }

    private class ViewHolder {
        public TextView badgeBonuspoint;
        public TextView badgeTitle;
        public TextView badgeRemark;
        public ImageView badgeImg;
    }
}
