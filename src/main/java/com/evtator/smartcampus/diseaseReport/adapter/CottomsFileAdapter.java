/*
 * Feeds a list view with one image tile for each entry of a list that the caller owns. A null
 * entry is drawn as an add tile with no delete button. Any other entry loads its file URL, falls
 * back to a default picture, and shows a delete button. Each tile is inflated once and then reused
 * through a holder stored in the view's tag. Pressing delete only reports the position to the
 * registered listener; the adapter itself never changes the list.
 */
package com.evtator.smartcampus.diseaseReport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.diseaseReport.CottomsFileBean;
import com.evtator.smartcampus.utils.ImageUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import java.util.List;

public class CottomsFileAdapter extends BaseAdapter {

    /**
     * This holds the caller's list reference as is, so changes the caller makes to that list
     * appear after a data-set refresh. A null element stands for the add tile.
     */
    List<CottomsFileBean> mDatas;
    private Context mContext;
    private OnDelBtnClickListener mOnDelBtnClickListener = null;

    public CottomsFileAdapter(Context context, List<CottomsFileBean> datas) {
        mContext = context;
        mDatas = datas;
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cottoms_img_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.itemImg = convertView.findViewById(R.id.img_view);
            viewHolder.picDel = convertView.findViewById(R.id.pic_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CottomsFileBean bean = mDatas.get(position);
        // A null bean becomes the add tile: it gets the add drawable with an empty URL and its
        // delete button is hidden, so no delete callback can come from it.
        if (bean == null) {
            ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), "", R.drawable.cottoms_add, viewHolder.itemImg);
            viewHolder.picDel.setVisibility(View.GONE);
        } else {
            ImageUtils.loadRoundImage(mContext, SizeUtils.dp2px(0), bean.fileUrl, com.evtator.smartband.R.drawable.default_pic,
                    viewHolder.itemImg);
            viewHolder.picDel.setVisibility(View.VISIBLE);
        }
        // The listener is set again on every bind because a recycled tile may last have shown
        // another position. It captures this call's position and reads the listener field only at
        // click time, so a listener registered after binding still works.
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

    public void setOnDelBtnClickListener(OnDelBtnClickListener onDelBtnClickedListener) {
        mOnDelBtnClickListener = onDelBtnClickedListener;
    }

    class ViewHolder {
        ImageView itemImg;
        ImageView picDel;
    }

    public interface OnDelBtnClickListener {
        void onDelPic(int position);
    }
}
