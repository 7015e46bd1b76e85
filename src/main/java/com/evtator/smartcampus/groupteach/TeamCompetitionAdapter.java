/*
 * Adapter that shows TeamBean rows with a name, a score and plus and minus icons, and reports icon
 * taps by row position to listeners set from outside. getView reuses rows through a ViewHolder
 * kept in the view tag, restyles each row from the bean's type flag, and rebinds both click
 * handlers on every call. The adapter changes no scores itself; it only passes the tapped position
 * on.
 */
package com.evtator.smartcampus.groupteach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class TeamCompetitionAdapter extends BaseAdapter {

    private List<TeamBean> mDataList;
    private Context mContext;
    /**
     * Public and also settable through the setters; either may be null, in which case taps are
     * ignored.
     */
    public OnItemIncreaseListener mIncreaseListener;
    public OnItemDecreaseListener mDecreaseListener;

    /**
     * Package-private, so only code in this package can implement these callbacks.
     */
    interface OnItemIncreaseListener {
        void onIncrease(int position);
    }

    interface OnItemDecreaseListener {
        void onDecrease(int position);
    }

    /**
     * Keeps the caller's list object itself rather than a copy.
     */
    public TeamCompetitionAdapter(Context context, List<TeamBean> mlist) {
        mContext = context;
        mDataList = mlist;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        if (mDataList == null) {
            return 0;
        }
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever rows change order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the item root's layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.team_competition_item, null);
            holder.teamNameView = convertView.findViewById(R.id.team_name_view);
            holder.teamScoreView = convertView.findViewById(R.id.team_score_view);
            holder.scoreChangeView = convertView.findViewById(R.id.score_change_view);
            holder.itemBgView = convertView.findViewById(R.id.item_bg_view);
            holder.scoreIncrease = convertView.findViewById(R.id.score_increase);
            holder.scoreDecrease = convertView.findViewById(R.id.score_decrease);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeamBean teamBean = mDataList.get(position);
        // A true type selects the filled background and icons, false the un variants; both
        // branches set all three, so a recycled row never keeps the previous row's style.
        if (teamBean.type) {
            holder.itemBgView.setBackgroundResource(R.drawable.competition_item_shape);
            holder.scoreIncrease.setImageResource(R.drawable.ic_group_insrease);
            holder.scoreDecrease.setImageResource(R.drawable.ic_group_decrease);
        }else {
            holder.itemBgView.setBackgroundResource(R.drawable.competition_item_un_shape);
            holder.scoreIncrease.setImageResource(R.drawable.ic_group_insrease_un);
            holder.scoreDecrease.setImageResource(R.drawable.ic_group_decrease_un);
        }
        holder.teamNameView.setText(teamBean.teamName);
        holder.teamScoreView.setText(String.valueOf(teamBean.teamScore));
        // The change field shows the same teamScore value as the score field.
        holder.scoreChangeView.setText(String.valueOf(teamBean.teamScore));

        // Handlers are replaced on every bind because a recycled row would otherwise report the
        // position it was first bound to.
        holder.scoreIncrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still receives taps.
                if (mIncreaseListener != null) {
                    mIncreaseListener.onIncrease(position);
                }
            }
        });
        holder.scoreDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDecreaseListener != null) {
                    mDecreaseListener.onDecrease(position);
                }
            }
        });
        return convertView;
    }

    public void setOnItemIncreaseListener(OnItemIncreaseListener increaseListener) {
        this.mIncreaseListener = increaseListener;
    }

    public void setOnItemDecreaseListener(OnItemDecreaseListener decreaseListener) {
        this.mDecreaseListener = decreaseListener;
    }

    /**
     * Caches the six child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        public TextView teamNameView;
        public TextView teamScoreView;
        public TextView scoreChangeView;
        public RelativeLayout itemBgView;
        public ImageView scoreIncrease;
        public ImageView scoreDecrease;
    }
}
