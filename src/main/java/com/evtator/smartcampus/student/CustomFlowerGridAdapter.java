/*
 * Fills a grid of badge cells from a list of BadgeInfo, treating the final list entry as an add
 * button rather than a badge. Cells are inflated once and then recycled through a ViewHolder kept
 * in the view tag, so getView resets each view's visibility on every call. The public mFlowerType
 * field chooses how a normal cell's count is drawn: a capped value on a blue dot, a capped value
 * on a red dot, or an issue count in the second text view.
 */
package com.evtator.smartcampus.student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.flower.BadgeInfo;
import com.evtator.smartcampus.utils.FlowerUtil;

import java.util.ArrayList;

public class CustomFlowerGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<BadgeInfo> datas;
    /**
     * Read on every getView to pick how the point views are filled: 0 and 1 show
     * temporaryBonuspoint on a blue or red dot, 2 shows issueCount, and any other value sets
     * neither point view.
     */
    public int mFlowerType=0;
    public CustomFlowerGridAdapter(Context context, ArrayList<BadgeInfo> arrayList){
        mContext = context;
        datas = arrayList;
    }
    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        if (datas != null && datas.size() > position){
            return datas.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (datas != null && datas.size() > position){
            // Returns the badge's own id, falling back to 0 for a null entry or a position past
            // the end.
            return datas.get(position) == null ? 0 : datas.get(position).id;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A cell is inflated only when there is no recycled one, and its looked-up views are
        // cached in the tag so later calls skip findViewById.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_flower_grid_item, null);
            holder.flowerImg = (ImageView) convertView.findViewById(R.id.flower_img);
            holder.flowerName = (TextView) convertView.findViewById(R.id.flower_name);
            holder.flowerBonuspoint=(TextView)convertView.findViewById(R.id.flower_bonuspoint);
            holder.flowerBonuspoint2= convertView.findViewById(R.id.flower_bonuspoint2);
            holder.addImg= (ImageView) convertView.findViewById(R.id.add_img);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        BadgeInfo item = datas.get(position);
        // The last cell is the "add" button
        if (position == datas.size()-1 ){
            // All badge views are hidden because a recycled cell may have shown a badge before;
            // the item fetched above is not used for this cell.
            holder.flowerImg.setVisibility(View.GONE);
            holder.flowerName.setVisibility(View.GONE);
            holder.flowerBonuspoint2.setVisibility(View.GONE);
            holder.flowerBonuspoint.setVisibility(View.GONE);
            holder.addImg.setVisibility(View.VISIBLE);
        }else {
            // Visibility is reset in both directions since this view may have been the add cell on
            // an earlier call.
            holder.addImg.setVisibility(View.GONE);
            holder.flowerImg.setVisibility(View.VISIBLE);
            holder.flowerName.setVisibility(View.VISIBLE);
            FlowerUtil.loadFlower(mContext, holder.flowerImg, item.badgeName, item.imgUrl);
            holder.flowerName.setText(item.badgeTitle);
            if (mFlowerType == 0){
                holder.flowerBonuspoint2.setVisibility(View.GONE);
                holder.flowerBonuspoint.setVisibility(View.VISIBLE);
                // Values up to 98 show with a plus sign, for example 5 becomes "+5", while 99 or
                // more collapse to "...".
                if (item.temporaryBonuspoint < 99){
                    holder.flowerBonuspoint.setText("+"+item.temporaryBonuspoint);
                }else{
                    holder.flowerBonuspoint.setText("...");
                }
                holder.flowerBonuspoint.setBackgroundResource(R.drawable.oval_count_blue_dot);
            }else if (mFlowerType == 1){
                holder.flowerBonuspoint2.setVisibility(View.GONE);
                holder.flowerBonuspoint.setVisibility(View.VISIBLE);
                // No sign is added, so a negative value keeps its own minus, for example -5 shows
                // as "-5"; -99 or below collapse to "...".
                if (item.temporaryBonuspoint > -99){
                    holder.flowerBonuspoint.setText(""+item.temporaryBonuspoint);
                }else{
                    holder.flowerBonuspoint.setText("...");
                }
                holder.flowerBonuspoint.setBackgroundResource(R.drawable.oval_count_red_dot);
            }else if (mFlowerType == 2){
                holder.flowerBonuspoint2.setVisibility(View.VISIBLE);
                holder.flowerBonuspoint.setVisibility(View.GONE);
                // Shows the issue count followed by a fixed suffix character, with the dot view
                // hidden.
                holder.flowerBonuspoint2.setText(item.issueCount+"次");
            }
        }
        return convertView;
    }

    private class ViewHolder{
        public ImageView flowerImg;
        public TextView flowerName;
        public TextView flowerBonuspoint;
        public TextView flowerBonuspoint2;
        public ImageView addImg;
    }
}
