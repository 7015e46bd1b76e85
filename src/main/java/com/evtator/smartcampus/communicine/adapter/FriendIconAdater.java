/*
 * Feeds a list of FriendBean portraits to an AdapterView. Each item shows the portrait in a
 * circular image view and marks the item with a background drawable when isSelect is true. Views
 * are recycled through a holder stored in the view's tag, so a returned view is only rebound,
 * never inflated again.
 */
package com.evtator.smartcampus.communicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FriendIconAdater extends BaseAdapter {


    private Context mContext;
    private List<FriendBean> beans;
    private LayoutInflater inflater;

    public FriendIconAdater(Context context, List<FriendBean> beans){
        this.mContext = context;
        this.beans = beans;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return beans==null?0:beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A new view is inflated and its holder is attached as the tag only when there is no view
        // to reuse. A reused view gets its holder back from the tag.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_friend_icon_layout,null);
            holder.iconImg = convertView.findViewById(R.id.icon_img);
            convertView.setTag(holder);
        }else{
            holder=  (ViewHolder) convertView.getTag();
        }

        ImageUtils.loadRoundImage(mContext,SizeUtils.dp2px(0), beans.get(position).portraitUrl,com.evtator.smartband.R.drawable.default_student, holder.iconImg);
        // The background is cleared explicitly with resource 0 for unselected items. Without this,
        // a recycled view that once showed a selected friend would keep the highlight.
        if(beans.get(position).isSelect){
            holder.iconImg.setBackgroundResource(R.drawable.shape_icon_gb);
        }else{
            holder.iconImg.setBackgroundResource(0);
        }

        return convertView;
    }

     private class ViewHolder{
        CircleImageView iconImg;
    }
}
