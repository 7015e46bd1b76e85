/*
 * Shows a list of image paths as selectable thumbnails: tapping a picture opens a full-size
 * preview, and tapping its checkbox toggles selection. Selection is kept as adapter positions in
 * one shared list that every `convert` call reads, so each redraw sets the checkbox states from
 * it. `mMaxCount` chooses between single selection and capped multi-selection.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.evtator.inforelease.plan.create.PicPreviewActivity;
import com.evtator.inforelease.plan.create.pictureAdd.CommonAdapter;
import com.evtator.inforelease.plan.create.pictureAdd.PictureSelViewHolder;
import com.evtator.smartband.R;

import java.util.ArrayList;
import java.util.List;

public class CommonPicSelAdapter extends CommonAdapter<String> {

    /**
     * Placeholder passed to `setImageByUrl`; the constructor always replaces this initial value.
     */
    private int mDefaultPic = R.drawable.default_pic;
    /**
     * Holds selected adapter indices, not paths, so two equal paths in the list are selected
     * separately; order has no meaning since only `contains` is checked.
     */
    private List<Integer> mSelectArray = new ArrayList<>();

    /**
     * Returns the live list, so any change a caller makes shows on the next redraw.
     */
    public List<Integer> getSelectArray() {
        return mSelectArray;
    }

    /**
     * Forces a single selection whatever `mMaxCount` is, and does not refresh the views itself.
     */
    public void setSelect(int position) {
        mSelectArray.clear();
        mSelectArray.add(position);
    }

    /**
     * Above 1 means multi-select capped at this count; 1 or less means single selection.
     */
    private int mMaxCount = 1;
    public void setMaxSelCount(int count)
    {
        mMaxCount = count;
    }

    public CommonPicSelAdapter(Context context, List<String> datas, int defaultPic) {
        super(context, datas, R.layout.common_pic_sel_item);
        mDefaultPic = defaultPic;
    }

    @Override
    public void convert(PictureSelViewHolder holder, final String item,final int position) {
        holder.setImageByUrl(R.id.item_image, item, mDefaultPic);
        holder.getView(R.id.item_image).setClickable(true);
        // The preview receives the tapped path in the "path" extra.
        holder.getView(R.id.item_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PicPreviewActivity.class);
                intent.putExtra("path",item);
                mContext.startActivity(intent);
            }
        });

        ImageView itemSelect = holder.getView(R.id.item_select);
        itemSelect.setClickable(true);
        itemSelect.setVisibility(View.VISIBLE);
        if (!mSelectArray.contains(position)) {
            itemSelect.setImageResource(R.drawable.checkbox_normal);
        } else {
            itemSelect.setImageResource(R.drawable.checkbox_pressed);
        }


        // The listener captures the position from this bind, so recycled views get a fresh
        // listener on each `convert`.
        itemSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: with a max of 3 and {0, 2, 5} selected, tapping 4 does nothing and
                // tapping 2 removes it.
                if (mMaxCount>1) {
                    if (mSelectArray.contains(position)) {
                        // `Integer.valueOf` makes this `remove(Object)`; a plain int would remove
                        // by list index instead.
                        mSelectArray.remove(Integer.valueOf(position));
                    } else {
                        if (mSelectArray.size()>=mMaxCount) {
                            return;
                        }
                        mSelectArray.add(position);
                    }
                    notifyDataSetChanged();
                } else { //单选
                    // Tapping the selected item clears the selection; tapping any other item
                    // replaces it.
                    if (mSelectArray.contains(position)) {
                        mSelectArray.clear();
                    } else {
                        mSelectArray.clear();
                        mSelectArray.add(position);
                    }
                }

                notifyDataSetChanged();
            }
        });

    }

}
