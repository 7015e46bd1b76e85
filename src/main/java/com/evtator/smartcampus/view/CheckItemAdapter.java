/*
 * A ListView adapter over three lists that line up by position: names, check states and class
 * beans. A bean marked isGrade makes a bold, less indented grade row; any other bean makes an
 * indented class row. The adapter keeps the list references it is given, so the caller and the
 * adapter share them. The caller also fills unAllSelClassIds so that class rows can show the part
 * label. Taps on the check icon and on the arrow only report the position; the caller changes the
 * states through the setters below.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.notify.NotifyClassBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 年级、班级的勾选列表：年级行之后是它的班级行，勾选状态与名称按位置对应
 */
public class CheckItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mDatas;
    /**
     * Read by position in getView with no bounds check, so it must be at least as long as mDatas.
     */
    private List<Boolean> mCheckStates;
    /**
     * May be shorter than mDatas; rows past its end get no bean, so they show no part label and no
     * arrow, and are indented like class rows.
     */
    private List<NotifyClassBean> mClassBeans;
    private OnCheckListener mOnCheckListener;
    private OnClickListener mOnClickListener;

    /** 选了部分人员的班级，由调用者更新 */
    public List<?> mStaffInfos = new ArrayList<>();
    /** 整班选中的班级id */
    public List<String> allSelClassIds = new ArrayList<>();
    /** 只选了部分人员的班级id */
    public List<String> unAllSelClassIds = new ArrayList<>();

    public CheckItemAdapter(Context context, List<String> datas, List<Boolean> checkStates,
                            List<NotifyClassBean> classBeans) {
        this(context, datas, checkStates, classBeans, null);
    }

    public CheckItemAdapter(Context context, List<String> datas, List<Boolean> checkStates,
                            List<NotifyClassBean> classBeans, OnCheckListener onCheckListener) {
        mContext = context;
        mDatas = datas;
        mCheckStates = checkStates;
        mClassBeans = classBeans;
        mOnCheckListener = onCheckListener;
    }

    public void setOnCheckListener(OnCheckListener listener) {
        mOnCheckListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Returns the live list, so changes the caller makes to it appear on the next redraw.
     */
    public List<Boolean> getCheckState() {
        return mCheckStates;
    }

    /**
     * Positions out of range are ignored. This does not redraw, so call notifyDataSetChanged
     * afterwards, or use setItemListSelected instead.
     */
    public void setItemSelected(int position, boolean selected) {
        if (position >= 0 && position < mCheckStates.size()) {
            mCheckStates.set(position, selected);
        }
    }

    public void setItemListSelected(List<Integer> positions, boolean selected) {
        for (int position : positions) {
            setItemSelected(position, selected);
        }
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        for (int i = 0; i < mCheckStates.size(); i++) {
            mCheckStates.set(i, selected);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through the ViewHolder tag, so every piece of view state below is set
        // on every call; this clears padding, typeface, label and listeners left over from an
        // earlier row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.check_item_layout, parent, false);
            holder = new ViewHolder();
            holder.checkIv = (ImageView) convertView.findViewById(R.id.check_iv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.partTv = (TextView) convertView.findViewById(R.id.part_tv);
            holder.arrowIv = (ImageView) convertView.findViewById(R.id.arrow_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameTv.setText(mDatas.get(position));
        holder.checkIv.setSelected(mCheckStates.get(position));

        NotifyClassBean bean = position < mClassBeans.size() ? mClassBeans.get(position) : null;
        boolean isGrade = bean != null && bean.isGrade;
        // 班级行缩进，年级行加粗
        int left = (int) (mContext.getResources().getDisplayMetrics().density * (isGrade ? 15 : 35));
        convertView.setPadding(left, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
        holder.nameTv.setTypeface(null, isGrade ? Typeface.BOLD : Typeface.NORMAL);

        // Only a class row whose classId is in unAllSelClassIds shows the part label; a grade row
        // never does.
        boolean isPart = bean != null && !isGrade && unAllSelClassIds.contains(bean.classId);
        holder.partTv.setVisibility(isPart ? View.VISIBLE : View.GONE);

        if (mOnCheckListener != null) {
            holder.checkIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each bind replaces this listener, so the position it reports is the one this
                    // view is showing now.
                    mOnCheckListener.onCheckListener(position);
                }
            });
        } else {
            // Clears any listener a recycled row may still carry and makes the check icon ignore
            // taps.
            holder.checkIv.setOnClickListener(null);
            holder.checkIv.setClickable(false);
        }

        // 班级可以展开选择其中的人员
        if (mOnClickListener != null && bean != null && !isGrade) {
            holder.arrowIv.setVisibility(View.VISIBLE);
            holder.arrowIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnClickListener.onClickListener(position);
                }
            });
        } else {
            // The arrow stays hidden for grade rows, for rows with no bean, and whenever no click
            // listener is set.
            holder.arrowIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView checkIv;
        TextView nameTv;
        TextView partTv;
        ImageView arrowIv;
    }

    public interface OnCheckListener {
        void onCheckListener(int position);
    }

    public interface OnClickListener {
        void onClickListener(int position);
    }
}
