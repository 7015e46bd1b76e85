/*
 * Renders one row per InspectClassSchemeBean in one of two modes chosen by mType. In mode 1 a row
 * is editable: a score view for type 1 items or an option picker for type 2 items, a label that
 * gains an evidence-required suffix by the item's evidence rule, a remark editor and a media file
 * view behind a fold row. In mode 2 the row is read-only and shows the recorded score, highlighted
 * when it is off its default, plus files and any remark. Picker callbacks write the choice into
 * the bean and rebind the row.
 */
package com.evtator.smartcampus.classInspection;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.flower.UploadFileBean;
import com.evtator.smartcampus.utils.TextViewUtil;
import com.evtator.smartcampus.view.AddMediaFileView;
import com.evtator.smartcampus.view.CustomEditTextView;
import com.evtator.smartcampus.view.TourClassEvaluateScoreView;
import com.evtator.smartcampus.view.TourClassEvaluateWordWrapView;

import java.util.ArrayList;
import java.util.List;

public class InspectClassEvaluateRvAdapter extends RecyclerView.Adapter<InspectClassEvaluateRvAdapter.ViewHolder> {
    private final Context mContext;
    private final List<InspectClassSchemeBean> beans;
    private MediaItemOnClickListener mMediaItemOnClickListener;
    /**
     * 1 selects the editable evaluation layout and 2 the read-only view; any other value binds
     * only the serial number.
     */
    private int mType = 1;//默认点评督导
    private static String TAG = "InspectClassEvaluateRvAdapter";
    /**
     * One slot per bean, holding the media view last built for that position so setData can reach
     * it. Slots start null, so setData works only for positions that have been bound.
     */
    private List<View> viewList = new ArrayList<>();

    public List<View> viewList2 = new ArrayList<>();

    /**
     * Set true by any score or option change and never cleared in this class; while it is false,
     * binds auto-expand rows that already have a remark or files.
     */
    private boolean isNotifyItemChanged = false;
    /***
     *  备注输入框是否被展开标识 用于remarkEt 被填写属性赋值为true时 使ui状态切换为展开状态,remarkEt被切换为展开后 则位置不在改变
     * 当备注编辑框被展开时 记录所处位置 用于判断ui是否展开
     */
    public List<Integer> positionList = new ArrayList<>();

    public InspectClassEvaluateRvAdapter(Context mContext, List<InspectClassSchemeBean> beans, int type, MediaItemOnClickListener mMediaItemOnClickListener) {
        this.mContext = mContext;
        this.beans = beans;
        this.mType = type;
        this.mMediaItemOnClickListener = mMediaItemOnClickListener;
        this.viewList.clear();
        // Sizes both view lists to the bean count up front, because onBindViewHolder uses
        // set(position, ...); beans added later would make that call throw.
        for (int i = 0; i < beans.size(); i++) {
            viewList.add(null);
            viewList2.add(null);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_inspect_class_evaluate_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final InspectClassSchemeBean bean = beans.get(position);
        // Numbers rows from one, so position 0 shows 1.
        holder.serialNumTv.setText(position + 1 + ".");
        // A recycled holder still holds the media view and remark editor of its last row, so they
        // are removed before new ones are added.
        holder.addMediaFileView_Rl.removeAllViews();
        holder.remarkEt.removeAllViews();

        if (mType == 1) {//督导点评
            holder.scoreView.setVisibility(View.GONE);
            holder.evaluateWordWrapView.setVisibility(View.GONE);
            if (bean.type == 1) {//得分项
                holder.scoreView.setDataRestrict(bean);
                holder.scoreView.setVisibility(View.VISIBLE);
                // The callback stores the isDefaultValue flag on the bean and rebinds the position
                // the score view reports. onBindViewHolder with payloads is not overridden, so
                // RecyclerView's default runs this full bind again and rebuilds the label, editor
                // and media view.
                holder.scoreView.setScoreListener(mMediaItemOnClickListener, position, new TourClassEvaluateScoreView.OnChangeListener() {
                    @Override
                    public void onChange(int checkPostion, boolean isDefaultValue) {
                        if (isDefaultValue) {
                            bean.scoreChangeIsDefault = true;
                        } else {
                            bean.scoreChangeIsDefault = false;
                        }
                        isNotifyItemChanged = true;
                        notifyItemChanged(checkPostion,R.id.evaluate_text);
                    }
                });
                if (bean.evidenceway == 1) {//不需要留证
                    holder.evaluateText.setText(bean.name);
                } else if (bean.evidenceway == 2) {//必须留证
                    TextViewUtil.setTextViewColorSize(Color.parseColor("#333333"),
                            Color.parseColor("#E02020"), holder.evaluateText, bean.name, " *(须留证)", 12);
                } else if (bean.evidenceway == 3) {//当分值不是默认值时，需要留证
                    // For evidence rule 3 on a score item, the suffix appears only while the score
                    // differs from its default.
                    if (bean.scoreChangeIsDefault) {
                        holder.evaluateText.setText(bean.name);
                    } else {
                        TextViewUtil.setTextViewColorSize(Color.parseColor("#333333"),
                                Color.parseColor("#E02020"), holder.evaluateText, bean.name, " *(须留证)", 12);
                    }
                }

            } else if (bean.type == 2) {//计分项
                holder.evaluateWordWrapView.setData(bean.inspectClassSchemeScoreList, mMediaItemOnClickListener, position, new TourClassEvaluateWordWrapView.OnCheckedListener() {
                    @Override
                    public void onChecked(int checkPosition) {
                        // Stores the picked index on the bean so the evidence check below sees it
                        // after the rebind.
                        bean.checkedPosition = checkPosition;
                        isNotifyItemChanged = true;
                        notifyItemChanged(position,R.id.evaluate_text);
                    }
                }, bean.defultPosition);
                holder.evaluateWordWrapView.setVisibility(View.VISIBLE);
                /*********
                 * 1:表示不需要留证
                 * 2:表示必须需要留证
                 * 3:表示当选项与默认选项不同时，需要留证
                 */
                if (bean.evidenceway == 1) {//不需要留证
                    holder.evaluateText.setText(bean.name);
                } else if (bean.evidenceway == 2) {//必须留证
                    TextViewUtil.setTextViewColorSize(Color.parseColor("#333333"),
                            Color.parseColor("#E02020"), holder.evaluateText, bean.name, " *(须留证)", 12);
                } else if (bean.evidenceway == 3) {//当选项与默认选项不同时，需要留证
                    // checkedPosition must index the option list, so -1 or a value past the end
                    // shows the plain name. Otherwise the chosen option's id is compared with
                    // defultSelId, and a differing choice adds the suffix.
                    if (bean.inspectClassSchemeScoreList != null && bean.inspectClassSchemeScoreList.size() > bean.checkedPosition
                            && bean.checkedPosition > -1) {
                        if (bean.defultSelId == bean.inspectClassSchemeScoreList.get(bean.checkedPosition).id) {
                            holder.evaluateText.setText(bean.name);
                        } else {
                            TextViewUtil.setTextViewColorSize(Color.parseColor("#333333"),
                                    Color.parseColor("#E02020"), holder.evaluateText, bean.name, " *(须留证)", 12);
                        }
                    } else {
                        holder.evaluateText.setText(bean.name);
                    }
                }
            }
            //设置备注
            holder.remarkEt.setVisibility(View.VISIBLE);
            // A new editor and media view are built on every bind, both tied to this position and
            // bean.
            CustomEditTextView editTextView = new CustomEditTextView(mContext, mMediaItemOnClickListener, position, bean);
            holder.remarkEt.addView(editTextView);
            //设置备注 end
            //设置媒体文件
            AddMediaFileView addMediaFileView = new AddMediaFileView(mContext, mMediaItemOnClickListener, position, mType);
            addMediaFileView.updateData(bean.fileBeans);
            holder.addMediaFileView_Rl.addView(addMediaFileView);
            // Records the current media view for setData; rebinding this position replaces the
            // entry.
            viewList.set(position, addMediaFileView);
            //设置媒体文件 end

            //评估项输入备注后 默认显示备注状态
            if (!isNotifyItemChanged && (bean.remark != null && !bean.remark.isEmpty() || bean.fileBeans.size()>0)) {
                positionList.add(position);
            }
            // 默认显示备注状态
            if (positionList.contains(position)) {
                holder.remarkRl.setVisibility(View.VISIBLE);
                holder.foldRl.setVisibility(View.GONE);
            } else {
                holder.remarkRl.setVisibility(View.GONE);
                holder.foldRl.setVisibility(View.VISIBLE);
            }
            /***
             * 折叠展开按钮监听器
             */
            holder.foldRl.setOnClickListener(new View.OnClickListener() {
                // Tapping the fold row expands the remark area and records the position so later
                // rebinds keep it open. Nothing in this class removes a position, so an expanded
                // row stays expanded.
                @Override
                public void onClick(View view) {
                    holder.remarkRl.setVisibility(View.VISIBLE);
                    holder.foldRl.setVisibility(View.GONE);
                    positionList.add(position);
                }
            });
        } else if (mType == 2) {//督导查看  评估单元适配
            holder.evaluateText.setText(bean.name);//项目名称
            //得分与得分项刷新显示
            holder.evaluateScore.setVisibility(View.VISIBLE);
            //得分描述 和 得分
            if (bean.itemdetailname == null || bean.itemdetailname.isEmpty() || bean.itemdetailname.equals("null")) {
                // With no detail name (null, empty or the text "null") only the score and its mark
                // show; otherwise the detail name comes first with the score in parentheses, so
                // detail Good and score 5 give Good(5´).
                holder.evaluateScore.setText(bean.score + "´");

            } else {
                holder.evaluateScore.setText(bean.itemdetailname + "(" + bean.score + "´)");
            }


            if (bean.type == 1) {//得分项
                // Score items are highlighted when the recorded score differs from initScore;
                // option items are highlighted when the chosen detail id differs from the default
                // option id.
                if (bean.initScore != bean.score) {//初始分值与赋值后的分值不一样时，位置项目变红色
                    holder.evaluateScore.setTextColor(mContext.getResources().getColor(R.color.inspector_tag));
                } else {
                    holder.evaluateScore.setTextColor(mContext.getResources().getColor(R.color.text2));
                }

            } else if (bean.type == 2) {//计分项
                if (bean.inspectplanItemDetailId != bean.defultSelId) {//初始分值与赋值后的分值不一样时，位置项目变红色
                    holder.evaluateScore.setTextColor(mContext.getResources().getColor(R.color.inspector_tag));
                } else {
                    holder.evaluateScore.setTextColor(mContext.getResources().getColor(R.color.text2));
                }
            }
            //媒体文件
            AddMediaFileView addMediaFileView = new AddMediaFileView(mContext, mMediaItemOnClickListener, position, mType);
            addMediaFileView.updateData(bean.fileBeans);
            holder.addMediaFileView_Rl.addView(addMediaFileView);
            viewList.set(position, addMediaFileView);

            //备注
            holder.remarkEt.setVisibility(View.GONE);
            // remarkTv is hidden when there is no remark, so a recycled row does not keep a remark
            // shown from earlier.
            if ((bean.remark != null && !bean.remark.isEmpty())) {
                holder.remarkTv.setVisibility(View.VISIBLE);
                holder.remarkTv.setText(bean.remark);
            } else {
                holder.remarkTv.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public int getItemCount() {
        // A null bean list yields an empty list.
        return beans == null ? 0 : beans.size();
    }

    //存放备注里的图片数据 便于外面调用
    public void setData(int position, ArrayList<UploadFileBean> fileBeans) {
        ((AddMediaFileView) viewList.get(position)).updateData(fileBeans);
    }

    /**
     * Looks up each child view once per holder, so binds only set contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView serialNumTv, evaluateText, remarkTv;
        public RelativeLayout addMediaFileView_Rl;
        public TourClassEvaluateScoreView scoreView;
        public TourClassEvaluateWordWrapView evaluateWordWrapView;
        public RelativeLayout remarkEt;
        public TextView evaluateScore;
        public RelativeLayout foldRl, remarkRl;

        public ViewHolder(View itemView) {
            super(itemView);
            serialNumTv = itemView.findViewById(R.id.serial_num_tv);
            scoreView = itemView.findViewById(R.id.score_view);
            addMediaFileView_Rl = itemView.findViewById(R.id.AddMediaFileView_rl);
            evaluateWordWrapView = itemView.findViewById(R.id.evaluateWordWrapView);
            evaluateText = itemView.findViewById(R.id.evaluate_text);
            remarkEt = itemView.findViewById(R.id.remark_et);
            evaluateScore = itemView.findViewById(R.id.evaluate_score);
            remarkTv = itemView.findViewById(R.id.remark_tv);
            foldRl = itemView.findViewById(R.id.fold_rl);
            remarkRl = itemView.findViewById(R.id.remark_rl);
        }
    }
}
