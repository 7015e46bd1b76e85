/*
 * Binds visitor invitations to two kinds of row chosen by each bean's type. Type 0 rows use the
 * code layout with a visible button that reports its position to the listener. Every other type
 * uses the default layout with a coloured status icon. The adapter keeps the list reference it is
 * given, so changes the owner makes to that list appear after notifyDataSetChanged.
 */
package com.evtator.smartcampus.visitor.family;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.List;

public class VisitorSigninAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<VisitorSigninBean> mDatas;
    private OnItemClickListener onItemClickListener = null;
    private int widthPixels;

    public VisitorSigninAdapter(Context context, List<VisitorSigninBean> list, int width) {
        this.mContext = context;
        this.mDatas = list;
        this.widthPixels = width;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the code-row holder and any other value gets the default holder; this
        // must match the types returned by getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_signin_code_layout, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_visitor_signin_layout, parent, false);
            return new DefaultViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VisitorSigninBean bean = mDatas.get(position);
        if (holder instanceof DefaultViewHolder) {
            final DefaultViewHolder mHolder = (DefaultViewHolder) holder;

            mHolder.timeText.setText(TimeUtils.getMTime(bean.inviteTime));
            mHolder.inviteTitle.setText(bean.inviteInfo);
            mHolder.inviteName.setText(bean.inviteName);

            // Status "1" shows the green icon and "0" the yellow one. Any other value leaves the
            // icon as it already was on this holder.
            if (bean.status.equals("1")) {  // 1 已签到  0 未签到
                mHolder.visitorStatus.setImageResource(R.drawable.visitor_status_green);
            } else if (bean.status.equals("0")) {
                mHolder.visitorStatus.setImageResource(R.drawable.visitor_status_yellow);
            }
        } else if (holder instanceof ViewHolder) {
            final ViewHolder mHolder = (ViewHolder) holder;

            mHolder.timeText.setText(TimeUtils.getMTime(bean.inviteTime));
            mHolder.inviteTitle.setText(bean.inviteInfo);
            mHolder.inviteName.setText(bean.inviteName);

            // Visibility is set on every bind because holders are recycled between rows.
            mHolder.visitorBtn.setVisibility(View.VISIBLE);
            mHolder.visitorStatus.setVisibility(View.GONE);

            // The listener keeps the position as it was at bind time. A click is reported only if
            // a listener has been set.
            mHolder.visitorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onItemClickListener) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });
        }
    }

    /**
     * Holder for type-0 rows. It holds the sign-in button as well as a status icon, which binding
     * hides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        ImageView visitorBtn;
        TextView inviteTitle;
        TextView inviteName;
        ImageView visitorStatus;

        public ViewHolder(View view) {
            super(view);

            timeText = view.findViewById(R.id.time_text);
            inviteTitle = view.findViewById(R.id.invite_title);
            inviteName = view.findViewById(R.id.invite_name);
            visitorBtn = view.findViewById(R.id.visitor_btn);
            visitorStatus = view.findViewById(R.id.visitor_status);
        }
    }

    /**
     * Holder for rows of every type except 0, which show a status icon and have no button.
     */
    public class DefaultViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView inviteTitle;
        TextView inviteName;
        ImageView visitorStatus;

        public DefaultViewHolder(View view) {
            super(view);
            timeText = view.findViewById(R.id.time_text);
            inviteTitle = view.findViewById(R.id.invite_title);
            inviteName = view.findViewById(R.id.invite_name);
            visitorStatus = view.findViewById(R.id.visitor_status);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the bean's raw type, so the layout choice in onCreateViewHolder depends directly
        // on that value.
        return mDatas.get(position).type; // 返回值决定使用的布局类型
    }

    @Override
    public int getItemCount() {
        // A null list is treated as having no items.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Receives the clicked button and the row's position in the adapter's list at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
