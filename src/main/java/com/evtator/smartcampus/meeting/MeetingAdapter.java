/*
 * Builds each meeting row for a list view by mapping two integer fields of a MeetingBean,
 * meetingStatus and status, onto text colors, a status icon and the look and behavior of two row
 * buttons. getView reuses recycled rows through a ViewHolder kept in the view tag. It first resets
 * button visibility and listeners, then styles the row by meetingStatus and status, then applies
 * the status 6 and organizer overrides, and binds the text fields last. Button taps go back to the
 * host as a list position through two optional callbacks that can be set at any time.
 */
package com.evtator.smartcampus.meeting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;

import java.util.List;

public class MeetingAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so the caller's later changes show up after notifyDataSetChanged;
     * getCount treats a null list as empty.
     */
    private List<MeetingBean> dataList;
    private LayoutInflater inflater;
    /**
     * Both callbacks stay null until their setters run; every click handler checks for null, so
     * taps before registration do nothing.
     */
    private OnAssignClickListener onAssignClickListener;
    private OnApplyClickListener onApplyClickListener;

    public MeetingAdapter(Context context, List<MeetingBean> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        
        ViewHolder mViewHolder;
        if(convertView == null) {
            // Inflating with a null parent skips the parent's layout params; the holder lookups
            // below run only once per new row, and setTag stores the holder for recycled rows.
            convertView = inflater.inflate(R.layout.meeting_item_layout, null);
            mViewHolder = new ViewHolder();
            mViewHolder.meetingNameText = (TextView) convertView.findViewById(R.id.meeting_name_text);
            mViewHolder.meetingRoomText = (TextView) convertView.findViewById(R.id.meeting_room_text);
            mViewHolder.meetingTimeText = (TextView) convertView.findViewById(R.id.meeting_time_text);
            mViewHolder.meetingOrganizerText = (TextView) convertView.findViewById(R.id.meeting_organizer_text);
            mViewHolder.view = convertView.findViewById(R.id.view);
            mViewHolder.meetingStatusImg = (ImageView) convertView.findViewById(R.id.meeting_status_img);
            mViewHolder.meetingAssignBtn = (Button) convertView.findViewById(R.id.meeting_assign_btn);
            mViewHolder.meetingApplyBtn = (Button) convertView.findViewById(R.id.meeting_apply_btn);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may carry hidden buttons or listeners from another meeting, so both
        // buttons are made visible and unbound before any branch runs; branches that set no
        // listener leave the buttons inert.
        mViewHolder.meetingAssignBtn.setVisibility(View.VISIBLE);
        mViewHolder.meetingApplyBtn.setVisibility(View.VISIBLE);
        mViewHolder.meetingAssignBtn.setOnClickListener(null);
        mViewHolder.meetingApplyBtn.setOnClickListener(null);
        MeetingBean bean = dataList.get(position);
        // meetingStatus 1 uses dark text and an accent bar and hides the status image; the values
        // -1 and 0 below use gray text and show a start or end icon instead.
        if (bean.meetingStatus == 1) {
            mViewHolder.view.setBackgroundColor(Color.parseColor("#18b1ed"));
            mViewHolder.meetingNameText.setTextColor(Color.parseColor("#333333"));
            mViewHolder.meetingRoomText.setTextColor(Color.parseColor("#666666"));
            mViewHolder.meetingTimeText.setTextColor(Color.parseColor("#666666"));
            mViewHolder.meetingOrganizerText.setTextColor(Color.parseColor("#666666"));
            mViewHolder.meetingStatusImg.setVisibility(View.INVISIBLE);
            // Status 5 is the only state here that wires the apply button. Listeners from a
            // recycled row are cleared before the branches run.
            if (bean.status == 5) {
                mViewHolder.meetingAssignBtn.setText("扫码签到");
                mViewHolder.meetingAssignBtn.setTextColor(Color.parseColor("#ffffff"));
                mViewHolder.meetingAssignBtn.setBackgroundResource(com.evtator.smartband.R.drawable.meeting_item_btn_blue_shape);
                mViewHolder.meetingAssignBtn.setGravity(Gravity.CENTER);
                mViewHolder.meetingAssignBtn.setCompoundDrawables(null, null, null, null);
                mViewHolder.meetingAssignBtn.setPadding(0, 0, 0, 0);
                mViewHolder.meetingApplyBtn.setText("不能参会");
                mViewHolder.meetingApplyBtn.setTextColor(Color.parseColor("#18b1ed"));
                mViewHolder.meetingApplyBtn.setBackgroundResource(R.drawable.meeting_item_apply_btn_blue_shape);
                mViewHolder.meetingAssignBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onAssignClickListener != null) {
                            onAssignClickListener.onClick(position);
                        }
                    }
                });
                mViewHolder.meetingApplyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onApplyClickListener != null) {
                            onApplyClickListener.onClick(position);
                        }
                    }
                });
            } else if (bean.status == 3) {
                // Checked-in look: the assign button gets a left icon, vertical centering and a
                // left pad, and neither button gets a listener.
                mViewHolder.meetingAssignBtn.setText("已签到");
                mViewHolder.meetingAssignBtn.setTextColor(Color.parseColor("#ffffff"));
                mViewHolder.meetingAssignBtn.setBackgroundResource(R.drawable.meeting_item_btn_success_shape);
                mViewHolder.meetingAssignBtn.setGravity(Gravity.CENTER_VERTICAL);
                // setCompoundDrawables draws a drawable only within its bounds, so they are set to
                // the intrinsic minimum size first; without this the icon would not appear.
                Drawable successIcon = mContext.getResources().getDrawable(com.evtator.smartband.R.drawable.meeting_success_left_icon);
                successIcon.setBounds(0, 0, successIcon.getMinimumWidth(), successIcon.getMinimumHeight());
                mViewHolder.meetingAssignBtn.setCompoundDrawables(successIcon, null, null, null);
                // The left pad leaves room for the icon; the other styles reset padding to 0 so a
                // recycled row loses it.
                mViewHolder.meetingAssignBtn.setPadding(dp2px(15), 0, 0, 0);
                mViewHolder.meetingApplyBtn.setText("不能参会");
                mViewHolder.meetingApplyBtn.setTextColor(Color.parseColor("#cccccc"));
                mViewHolder.meetingApplyBtn.setBackgroundResource(R.drawable.meeting_item_apply_btn_gray_shape);
            } else if (bean.status == 0) {
                // Statuses 0, 1 and 2 share the blue assign button and differ only in the label on
                // the gray apply button; only the assign button becomes clickable.
                setBlueBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "申请中…", position);
            } else if (bean.status == 1) {
                setBlueBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "已批准", position);
            } else if (bean.status == 2) {
                setBlueBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "未批准", position);
            }
        } else if (bean.meetingStatus == -1) {
            mViewHolder.view.setBackgroundColor(Color.parseColor("#999999"));
            mViewHolder.meetingNameText.setTextColor(Color.parseColor("#999999"));
            mViewHolder.meetingRoomText.setTextColor(Color.parseColor("#999999"));
            mViewHolder.meetingTimeText.setTextColor(Color.parseColor("#999999"));
            mViewHolder.meetingOrganizerText.setTextColor(Color.parseColor("#999999"));
            mViewHolder.meetingStatusImg.setImageResource(R.drawable.meeting_start_icon);
            mViewHolder.meetingStatusImg.setVisibility(View.VISIBLE);
            // Same wiring as status 5 in the meetingStatus 1 branch: both buttons are clickable
            // and report this position.
            if (bean.status == 5) {
                mViewHolder.meetingAssignBtn.setText("扫码签到");
                mViewHolder.meetingAssignBtn.setTextColor(Color.parseColor("#ffffff"));
                mViewHolder.meetingAssignBtn.setBackgroundResource(com.evtator.smartband.R.drawable.meeting_item_btn_blue_shape);
                mViewHolder.meetingAssignBtn.setGravity(Gravity.CENTER);
                mViewHolder.meetingAssignBtn.setCompoundDrawables(null, null, null, null);
                mViewHolder.meetingAssignBtn.setPadding(0, 0, 0, 0);
                mViewHolder.meetingApplyBtn.setText("不能参会");
                mViewHolder.meetingApplyBtn.setTextColor(Color.parseColor("#18b1ed"));
                mViewHolder.meetingApplyBtn.setBackgroundResource(R.drawable.meeting_item_apply_btn_blue_shape);
                mViewHolder.meetingAssignBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onAssignClickListener != null) {
                            onAssignClickListener.onClick(position);
                        }
                    }
                });
                mViewHolder.meetingApplyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onApplyClickListener != null) {
                            onApplyClickListener.onClick(position);
                        }
                    }
                });
            } else {
                // Status 3 or 4 shows the checked-in label with the success icon on a gray
                // background and binds no listener.
                if (bean.status == 3 || bean.status == 4) {
                    mViewHolder.meetingAssignBtn.setText("已签到");
                    mViewHolder.meetingAssignBtn.setTextColor(Color.parseColor("#ffffff"));
                    mViewHolder.meetingAssignBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
                    mViewHolder.meetingAssignBtn.setGravity(Gravity.CENTER_VERTICAL);
                    Drawable successIcon = mContext.getResources().getDrawable(com.evtator.smartband.R.drawable.meeting_success_left_icon);
                    successIcon.setBounds(0, 0, successIcon.getMinimumWidth(), successIcon.getMinimumHeight());
                    mViewHolder.meetingAssignBtn.setCompoundDrawables(successIcon, null, null, null);
                    mViewHolder.meetingAssignBtn.setPadding(dp2px(15), 0, 0, 0);
                    mViewHolder.meetingApplyBtn.setText("不能参会");
                    mViewHolder.meetingApplyBtn.setTextColor(Color.parseColor("#cccccc"));
                    mViewHolder.meetingApplyBtn.setBackgroundResource(R.drawable.meeting_item_apply_btn_gray_shape);
                } else if (bean.status == 0) {
                    setBlueBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "申请中…", position);
                } else if (bean.status == 1) {
                    setBlueBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "已批准", position);
                } else if (bean.status == 2) {
                    setBlueBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "未批准", position);
                }
            }
        } else if (bean.meetingStatus == 0) {
            // Gray text as for -1, but with the end icon.
            mViewHolder.view.setBackgroundColor(Color.parseColor("#999999"));
            mViewHolder.meetingNameText.setTextColor(Color.parseColor("#999999"));
            mViewHolder.meetingRoomText.setTextColor(Color.parseColor("#999999"));
            mViewHolder.meetingTimeText.setTextColor(Color.parseColor("#999999"));
            mViewHolder.meetingOrganizerText.setTextColor(Color.parseColor("#999999"));
            mViewHolder.meetingStatusImg.setImageResource(R.drawable.meeting_end_icon);
            mViewHolder.meetingStatusImg.setVisibility(View.VISIBLE);
            // When meetingStatus is 0, every state uses the gray styling and no new click
            // listeners are set. Listeners bound earlier on a recycled row were already cleared.
            if (bean.status == 5) {
                setGrayBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "不能参会");
            } else {
                if (bean.status == 3 || bean.status == 4) {
                    mViewHolder.meetingAssignBtn.setText("已签到");
                    mViewHolder.meetingAssignBtn.setTextColor(Color.parseColor("#ffffff"));
                    mViewHolder.meetingAssignBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
                    mViewHolder.meetingAssignBtn.setGravity(Gravity.CENTER_VERTICAL);
                    Drawable successIcon = mContext.getResources().getDrawable(com.evtator.smartband.R.drawable.meeting_success_left_icon);
                    successIcon.setBounds(0, 0, successIcon.getMinimumWidth(), successIcon.getMinimumHeight());
                    mViewHolder.meetingAssignBtn.setCompoundDrawables(successIcon, null, null, null);
                    mViewHolder.meetingAssignBtn.setPadding(dp2px(15), 0, 0, 0);
                    mViewHolder.meetingApplyBtn.setText("不能参会");
                    mViewHolder.meetingApplyBtn.setTextColor(Color.parseColor("#cccccc"));
                    mViewHolder.meetingApplyBtn.setBackgroundResource(R.drawable.meeting_item_apply_btn_gray_shape);
                } else if (bean.status == 0) {
                    setGrayBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "申请中…");
                } else if (bean.status == 1) {
                    setGrayBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "已批准");
                } else if (bean.status == 2) {
                    setGrayBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "未批准");
                }
            }
        }
        // Runs after all branches, so status 6 overrides whatever styling they set; no branch
        // above matches 6, so neither button has a listener.
        if (bean.status == 6) {
            setGrayBtn(mViewHolder.meetingAssignBtn, mViewHolder.meetingApplyBtn, "不能参与");
        }
        // Organizers who do not take part lose both buttons. The row background is set in both
        // cases, so a recycled row never keeps the other background.
        if (bean.isOrganizer) {
            if (!bean.isParticipate) {
                mViewHolder.meetingAssignBtn.setVisibility(View.GONE);
                mViewHolder.meetingApplyBtn.setVisibility(View.GONE);
            }
            convertView.setBackgroundResource(R.drawable.meeting_item_blue_shape);
        } else {
            convertView.setBackgroundResource(R.drawable.meeting_item_shape);
        }
        // Text fields are bound last and unconditionally for every status combination.
        mViewHolder.meetingNameText.setText(bean.name);
        mViewHolder.meetingRoomText.setText(bean.meetingRoomName);
        mViewHolder.meetingTimeText.setText(bean.time);
        mViewHolder.meetingOrganizerText.setText(bean.organizerName);

        return convertView;
    }

    /**
     * Caches the child views of one row so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        TextView meetingNameText;
        TextView meetingRoomText;
        TextView meetingTimeText;
        TextView meetingOrganizerText;
        View view;
        ImageView meetingStatusImg;
        Button meetingAssignBtn;
        Button meetingApplyBtn;
    }

    /**
     * Gives the assign button its tappable blue style and the apply button a gray style labeled
     * with str. Only the assign button gets a listener, and it reports the final position captured
     * when the row was bound. Gravity, compound drawables and padding are reset so a recycled
     * checked-in row loses its icon and pad.
     */
    private void setBlueBtn(Button assignBtn, Button applyBtn, String str, final int position) {
        assignBtn.setText("扫码签到");
        assignBtn.setTextColor(Color.parseColor("#ffffff"));
        assignBtn.setBackgroundResource(com.evtator.smartband.R.drawable.meeting_item_btn_blue_shape);
        assignBtn.setGravity(Gravity.CENTER);
        assignBtn.setCompoundDrawables(null, null, null, null);
        assignBtn.setPadding(0, 0, 0, 0);
        applyBtn.setText(str);
        applyBtn.setTextColor(Color.parseColor("#cccccc"));
        applyBtn.setBackgroundResource(R.drawable.meeting_item_apply_btn_gray_shape);
        assignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onAssignClickListener != null) {
                    onAssignClickListener.onClick(position);
                }
            }
        });
    }

    /**
     * Gray variant. It sets no listeners; getView has already cleared those of a recycled
     * button.
     */
    private void setGrayBtn(Button assignBtn, Button applyBtn, String str) {
        assignBtn.setText("扫码签到");
        assignBtn.setTextColor(Color.parseColor("#ffffff"));
        // Differs from setBlueBtn only in this background; the label, gravity, padding and
        // apply-button styling match.
        assignBtn.setBackgroundResource(R.drawable.meeting_item_btn_gray_shape);
        assignBtn.setGravity(Gravity.CENTER);
        assignBtn.setCompoundDrawables(null, null, null, null);
        assignBtn.setPadding(0, 0, 0, 0);
        applyBtn.setText(str);
        applyBtn.setTextColor(Color.parseColor("#cccccc"));
        applyBtn.setBackgroundResource(R.drawable.meeting_item_apply_btn_gray_shape);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dp2px(double dpValue) {
        // Multiplies by the screen density and adds 0.5 before truncation to round to the nearest
        // pixel: 15 dp at density 2.0 gives 30.5, which becomes 30, and at density 1.5 gives 23.0,
        // which becomes 23.
        float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5);
    }

    public void setOnAssignClickListener(OnAssignClickListener listener) {
        // Handlers read the field at click time, so a listener set after rows are bound still
        // receives their taps; passing null turns taps off.
        this.onAssignClickListener = listener;
    }

    public void setOnApplyClickListener(OnApplyClickListener listener) {
        this.onApplyClickListener = listener;
    }

    /**
     * Receives the adapter position of the tapped row; the host maps it back to its own list.
     */
    public interface OnAssignClickListener {
        void onClick(int position);
    }

    public interface OnApplyClickListener {
        void onClick(int position);
    }
}
