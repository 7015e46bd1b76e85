/*
 * Binds a list of class-rating remark records to RecyclerView rows in one of two layouts, chosen
 * once per adapter by mType. One layout is a checkable text row that shows a picture count. The
 * other is a row with a horizontal strip of pictures and a delete button. Row taps, picture taps,
 * checkbox changes and delete taps all go, by adapter position, to one optional OnSelListener.
 * With no listener set, taps do nothing and checkbox changes are not written to the bean.
 */
package com.evtator.smartcampus.schoolcompare.summary;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.schoolcompare.CommonPicAdapter;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.List;

/**
 * 描述：项目备注列表页适配器
 */
public class ProjectRemarksAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Layout mode, fixed at construction: 0 selects the checkable text row, any other value
     * selects the picture row, and 2 also hides that row's delete button.
     */
    private int mType = 0;
    private Context mContext;
    /**
     * Held by reference, so changes the caller makes to this list show up after a notify call;
     * getItemCount treats a null list as empty.
     */
    private List<ProjectRemarksBean> mDatas;
    /**
     * Optional; every callback in onBindViewHolder checks it for null, so the adapter runs without
     * it but reports nothing.
     */
    private OnSelListener onSelListener;

    public ProjectRemarksAdapter(Context context, List<ProjectRemarksBean> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * @param type 0:纯文本样式 1：带图删除样式
     */
    public ProjectRemarksAdapter(Context context, List<ProjectRemarksBean> datas, int type) {
        this.mContext = context;
        this.mDatas = datas;
        this.mType = type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row in one adapter gets the same holder class, picked from
        // mType; onBindViewHolder therefore branches with instanceof rather than on a view type.
        if (mType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_project_remark_layout, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_project_remark_pic_layout, parent, false);
            return new PicViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position is captured as final in the listeners below, so each callback reports the index
        // the row had when it was last bound.
        final ProjectRemarksBean mBean = mDatas.get(position);
        if (holder instanceof ViewHolder) {
            final ViewHolder mHolder = (ViewHolder) holder;
            mHolder.classNameTv.setText(mBean.className);
            mHolder.projectNameTv.setText(mBean.ratingItemName);
            mHolder.timeTv.setText(mBean.scoreTime);
            mHolder.remarkContentTv.setText("备注信息: " + mBean.remark);
            // Shows the count followed by the suffix, e.g. a bean with three URLs shows "3图"; this
            // layout does not show the pictures themselves.
            mHolder.picCountTv.setText(mBean.urlList.size() + "图");

            // The listener is replaced before setChecked, so a recycled row's earlier listener,
            // tied to another bean, is gone first. setChecked may then fire this new listener with
            // the bean's own value. The bean's isSel is written only when a listener is set.
            mHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (onSelListener != null) {
                        mBean.isSel = isChecked;
                        onSelListener.OnSel(position, isChecked);
                    }
                }
            });
            mHolder.checkBox.setChecked(mBean.isSel);
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelListener != null) {
                        onSelListener.OnItemClick(position);
                    }
                }
            });
        } else if (holder instanceof PicViewHolder) {
            final PicViewHolder mHolder = (PicViewHolder) holder;
            mHolder.classNameTv.setText(mBean.className);
            mHolder.projectNameTv.setText(mBean.ratingItemName);
            mHolder.timeTv.setText(mBean.scoreTime);
            mHolder.remarkContentTv.setText(mBean.remark);
            // mType is the same for every row, so the delete button is hidden on all rows or on
            // none, and no branch has to make it visible again.
            if (mType == 2) {//查看形式时不显示"删除"
                mHolder.delBtn.setVisibility(View.GONE);
            }
            // A new picture adapter is built on each bind. A tap on any picture is reported as a
            // tap on the whole row, and the child index is dropped.
            CommonPicAdapter picAdapter = new CommonPicAdapter(mContext, mBean.urlList);
            picAdapter.setOnItemClickListener(new CommonPicAdapter.OnItemClickListener() {
                @Override
                public void OnItemClick(int childPosition) {
                    if (onSelListener != null) {
                        onSelListener.OnItemClick(position);
                    }
                }
            });
            mHolder.remarkImgLv.setAdapter(picAdapter);
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelListener != null) {
                        onSelListener.OnItemClick(position);
                    }
                }
            });
            // The adapter does not remove the item itself, so the listener has to change mDatas
            // and notify for the row to go away.
            mHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelListener != null) {
                        onSelListener.OnDel(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * OnSel carries the new checkbox state, OnItemClick fires for row and picture taps in either
     * layout, and OnDel fires only from the picture layout's delete button.
     */
    public interface OnSelListener {
        void OnSel(int position, boolean isChecked);
        void OnItemClick(int position);
        void OnDel(int position);
    }

    public void setOnSelListener(OnSelListener onSelListener) {
        this.onSelListener = onSelListener;
    }

    /**
     * Holder for the plain-text layout; the arrow view is looked up but not changed anywhere in
     * this adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView classNameTv;
        ImageView arrow;
        TextView projectNameTv;
        TextView timeTv;
        TextView picCountTv;
        TextView remarkContentTv;

        public ViewHolder(View view) {
            super(view);
            checkBox = view.findViewById(com.evtator.smartband.R.id.checkBox);
            classNameTv = view.findViewById(R.id.class_name_tv);
            arrow = view.findViewById(R.id.arrow);
            projectNameTv = view.findViewById(R.id.project_name_tv);
            timeTv = view.findViewById(R.id.time_tv);
            picCountTv = view.findViewById(R.id.pic_count_tv);
            remarkContentTv = view.findViewById(R.id.remark_content_tv);
        }
    }

    /**
     * Holder for the picture layout. As an inner class it reads the enclosing adapter's mContext.
     * It gives the picture list a horizontal wrap-content layout manager once, at creation, so
     * each bind only swaps the adapter.
     */
    public class PicViewHolder extends RecyclerView.ViewHolder {

        TextView classNameTv;
        TextView projectNameTv;
        TextView timeTv;
        TextView picCountTv;
        TextView remarkContentTv;
        RecyclerView remarkImgLv;
        TextView delBtn;

        public PicViewHolder(View view) {
            super(view);
            classNameTv = view.findViewById(R.id.class_name_tv);
            projectNameTv = view.findViewById(R.id.project_name_tv);
            timeTv = view.findViewById(R.id.time_tv);
            picCountTv = view.findViewById(R.id.pic_count_tv);
            remarkContentTv = view.findViewById(R.id.remark_content_tv);
            remarkImgLv = view.findViewById(R.id.remark_img_listview);
            delBtn = view.findViewById(R.id.del_tv);

            WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            remarkImgLv.setLayoutManager(manager);
        }
    }
}
