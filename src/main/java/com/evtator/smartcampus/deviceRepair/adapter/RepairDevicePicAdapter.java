/*
 * Acts as the picture grid adapter over a list of RepairFileBean that the caller owns. In edit
 * mode the constructor appends an add-cell bean to that same list, so the last entry is the add
 * cell and the caller's list grows by one. Callers insert new pictures before that cell. Delete
 * taps go to OnDelBtnClickListener with the position, and the listener changes the list. In view
 * mode every entry is loaded as a picture.
 */
package com.evtator.smartcampus.deviceRepair.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import java.util.List;

/**
 * 报修、信箱、评比总结的图片网格。编辑时(三个参数的构造)列表末尾加一个添加图片的格子，
 * 其余图片带删除按钮；查看时只显示图片。
 */
public class RepairDevicePicAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<RepairFileBean> mDatas;
    private boolean isEdit = false;
    private OnDelBtnClickListener mOnDelBtnClickListener = null;

    public RepairDevicePicAdapter(Context context, List<RepairFileBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * 编辑用：在列表末尾加入添加格子(url为addUrl)，调用者在它之前插入新图片
     */
    public RepairDevicePicAdapter(Context context, List<RepairFileBean> datas, String addUrl) {
        this(context, datas);
        isEdit = true;
        RepairFileBean addBean = new RepairFileBean();
        addBean.url = addUrl;
        // This changes the caller's own list, so building a second edit adapter over the same list
        // would append a second add cell.
        mDatas.add(addBean);
    }

    @Override
    public int getCount() {
        // In edit mode the count includes the add cell, so three pictures give 4.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.repair_pic_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemImg = convertView.findViewById(R.id.img_view);
            viewHolder.picDel = convertView.findViewById(R.id.pic_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // In edit mode the last position is the add cell: its url is never loaded and a fixed
        // drawable is shown in its place.
        if (isEdit && position == mDatas.size() - 1) {
            viewHolder.itemImg.setImageResource(R.drawable.repair_pic_add);
            viewHolder.picDel.setVisibility(View.GONE);
        } else {
            // The bean's url is passed to the loader, with default_pic as its default image.
            ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), mDatas.get(position).url,
                    com.evtator.smartband.R.drawable.default_pic, viewHolder.itemImg);
            viewHolder.picDel.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        }
        // The listener is set again on every bind because convertView is reused, so the captured
        // position always matches the row being shown. The add cell's delete button is hidden, so
        // that cell cannot be deleted by a tap.
        viewHolder.picDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDelBtnClickListener != null) {
                    mOnDelBtnClickListener.onDelPic(position);
                }
            }
        });
        return convertView;
    }

    public void setOnDelBtnClickListener(OnDelBtnClickListener onDelBtnClickListener) {
        mOnDelBtnClickListener = onDelBtnClickListener;
    }

    class ViewHolder {
        ImageView itemImg;
        ImageView picDel;
    }

    public interface OnDelBtnClickListener {
        void onDelPic(int position);
    }
}
