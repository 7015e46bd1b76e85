/*
 * Feeds a grid of Badge images, one cell per badge, each drawn by passing the badge's name and
 * image url to FlowerUtil. Cells are recycled through a ViewHolder kept in the view tag. The
 * backing list can be swapped through setDatas and may be null, which gives an empty grid.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.FlowerUtil;

import java.util.ArrayList;

public class FlowerGridAdapter extends BaseAdapter {
    private ArrayList<Badge> datas;
    private Context mContext;

    public ArrayList<Badge> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<Badge> datas) {
        this.datas = datas;
    }

    public FlowerGridAdapter(Context mContext, ArrayList<Badge> flowerList) {
        this.datas = flowerList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int i) {
        // An index at or past the end, or a null list, returns null instead of throwing.
        if (datas==null || datas.size()<=i){
            return null;
        }
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the badge's own id rather than its position. It returns 0 when the index is out
        // of range or the list is null.
        if (datas==null || datas.size()<=i){
            return 0;
        }
        return datas.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.flower_grid_item, null);
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Badge badge = datas.get(i);
        Log.d("FlowerGridAdapter","url:"+badge.imgUrl);
        FlowerUtil.loadFlower(mContext,holder.imageView,badge.name,badge.imgUrl);
        return view;
    }

    private class ViewHolder {
        public ImageView imageView;
    }
}
