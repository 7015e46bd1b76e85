/*
 * Binds a list of StudentHonorBean records to award cards. mType chooses how the status text,
 * winner, audit details and action buttons appear, and isHeadTeacher further limits the approve
 * buttons in mode 3. Each bind first hides the reason, auditor and repeal views, then the mode and
 * status branches turn on only what applies, because reused holders keep the previous row's state.
 * Clicks on the two buttons, the repeal button and the picture go to one OnBtnClickListener with
 * the item position; the same two buttons mean modify/delete in mode 0 and approve/reject for
 * pending items under review.
 */
package com.evtator.smartcampus.evaluation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;

import java.util.List;

public class StudentHonorRvAdapter extends RecyclerView.Adapter<StudentHonorRvAdapter.ViewHolder> {
    // 列表模式（0~3），决定按钮和状态的显示方式
    private int mType = 0;
    /**
     * The position passed is the one captured when the row was bound; onModifyClick and onDelClick
     * carry both meanings of the two buttons.
     */
    public interface OnBtnClickListener{
        void onModifyClick(int position);
        void onDelClick(int position);
        void onPreview(int position);
        void onRepeal(int position);
    }

    /**
     * Looks up each card's views once per inflated row, so binding does no further view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView honorStatusView; //奖项状态
        TextView honorNameView;   //奖项名称
        TextView honorPerson;     //获奖人
        TextView honorRankView;   //奖项等级
        TextView honorDateView;   //获奖时间
        TextView honorCreateTimeView;//提交时间
        TextView honorReasonTitle;
        TextView honorReasonView;
        TextView auditPersonTitle;
        TextView auditPerson;
        ImageView certificateImageView;//奖项图片

        //按钮区域
        TextView modifyBtnView;//修改Button
        TextView delBtnView; //删除Button
        TextView repealBtn;

        TextView honorClassView;

        RelativeLayout btnRl;

        public ViewHolder(View view) {
            super(view);
            honorStatusView = (TextView) view.findViewById(R.id.honor_status_view);
            honorNameView = (TextView) view.findViewById(R.id.honor_name);
            honorPerson = (TextView) view.findViewById(R.id.honor_person);
            honorRankView = (TextView) view.findViewById(R.id.honor_rank);
            honorDateView = (TextView) view.findViewById(R.id.honor_date);
            honorCreateTimeView = (TextView) view.findViewById(R.id.honor_create_time);
            honorReasonTitle = (TextView) view.findViewById(R.id.honor_reason_title);
            honorReasonView = (TextView) view.findViewById(R.id.honor_reason_tv);
            certificateImageView = (ImageView) view.findViewById(R.id.certificate_iv);
            auditPerson = view.findViewById(R.id.audit_person_tv);
            auditPersonTitle = view.findViewById(R.id.audit_person_title);
            honorClassView = view.findViewById(R.id.honor_class);

            btnRl = view.findViewById(com.evtator.smartband.R.id.btn_rl);
            delBtnView = (TextView) view.findViewById(R.id.del_btn); //删除按钮
            modifyBtnView = (TextView) view.findViewById(R.id.modify_btn);
            repealBtn = view.findViewById(R.id.repeal_btn);
        }
    }

    /**
     * The caller's list itself, so changes to it show only after the usual notify calls.
     */
    private final List<StudentHonorBean> beans;
    private final Context mContext;
    /**
     * Read only in mode 3.
     */
    private boolean isHeadTeacher = false;
    /**
     * Null until setOnBtnClickListener is called; every click checks it first, so clicks before
     * that do nothing.
     */
    private OnBtnClickListener mListener = null;

    /**
     * Type values other than 0 to 3 match no branch in onBindViewHolder, so only the shared fields
     * and the reset visibilities apply.
     */
    public StudentHonorRvAdapter(Context context, List<StudentHonorBean> items, int type, boolean isTeacher) {
        mContext = context;
        beans = items;
        this.mType = type;
        this.isHeadTeacher = isTeacher;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_honor_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final StudentHonorBean bean = beans.get(position);
        holder.honorNameView.setText(bean.name);

        holder.honorClassView.setText("班级: " + bean.className);

        // Shows honourStr, not rank or level; it stays empty unless the caller fills it, since the
        // bean's JSON constructor does not.
        holder.honorRankView.setText("级别: " + bean.honourStr);
        holder.honorDateView.setText("获奖时间: " + bean.honourDate);
        holder.honorCreateTimeView.setText("提交时间: " + bean.modifyTime);

        // Only turns the class line on; nothing here turns it off for an empty class name.
        if (bean.className != null && !bean.className.isEmpty()) {
            holder.honorClassView.setVisibility(View.VISIBLE);
        }

        if (bean.imgUrl != null && !bean.imgUrl.isEmpty()){
            holder.certificateImageView.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(bean.imgUrl)
                    .placeholder(com.evtator.smartband.R.drawable.default_pic).into(holder.certificateImageView);
        } else {
            // INVISIBLE, not GONE, so the card keeps the picture's space when there is no image.
            holder.certificateImageView.setVisibility(View.INVISIBLE);
        }

        holder.certificateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview fires only when the row has an image and a listener is set.
                if (bean.imgUrl != null && !bean.imgUrl.isEmpty() && mListener != null) {
                    mListener.onPreview(position);
                }
            }
        });

        
        
        //审核理由
        holder.honorReasonView.setVisibility(View.GONE);
        // Reset on every bind because holders are reused; the branches below turn back on only
        // what applies.
        holder.honorReasonTitle.setVisibility(View.GONE);
        holder.auditPerson.setVisibility(View.GONE);
        holder.auditPersonTitle.setVisibility(View.GONE);

        //撤销按钮
        holder.repealBtn.setVisibility(View.GONE);


        // Mode 0 always shows the button area and status text and hides the winner line; statuses
        // 0, 1 and 2 use colours honor_status_1, 2 and 3.
        if(mType == 0){
            holder.btnRl.setVisibility(View.VISIBLE);
            holder.honorStatusView.setVisibility(View.VISIBLE);
            holder.honorPerson.setVisibility(View.GONE);
            holder.modifyBtnView.setText("修改");
            holder.delBtnView.setText("删除");
            holder.auditPerson.setVisibility(View.GONE);
            if(bean.status == 0){
                holder.honorStatusView.setText("待审核");
                holder.honorStatusView.setTextColor(mContext.getResources().getColor(R.color.honor_status_1));
            }else if(bean.status == 1){
                if ((bean.auditUserName != null) && !bean.auditUserName.isEmpty()) {
                }
                holder.honorStatusView.setText("审核通过");
                holder.honorStatusView.setTextColor(mContext.getResources().getColor(R.color.honor_status_2));
            }else if(bean.status == 2){
                if ((bean.auditUserName != null) && !bean.auditUserName.isEmpty()) {
                }
                holder.honorStatusView.setText("审核未通过");
                holder.honorStatusView.setTextColor(mContext.getResources().getColor(R.color.honor_status_3));

                //如果审核状态为已驳回，显示驳回理由
                if (bean.reason != null && (!bean.reason.equals("null")) && !bean.reason.isEmpty()) {
                    // The literal text "null" counts as no reason, so nothing is shown for it.
                    holder.honorReasonView.setText(bean.reason);
                    holder.honorReasonTitle.setVisibility(View.VISIBLE);
                    holder.honorReasonView.setVisibility(View.VISIBLE);
                }
            }
        }else if(mType == 1){
            // Mode 1 pending items reuse the two buttons as green approve and red reject, and hide
            // the status text.
            if(bean.status == 0){
                holder.honorStatusView.setVisibility(View.GONE);
                holder.btnRl.setVisibility(View.VISIBLE);
                holder.honorPerson.setVisibility(View.VISIBLE);
                holder.honorPerson.setText("获奖人: "+bean.studentName);
                holder.modifyBtnView.setText("通过");
                holder.modifyBtnView.setTextColor(mContext.getResources().getColor(R.color.honor_status_2));
                holder.modifyBtnView.setBackgroundResource(R.drawable.green_stroke_15);
                holder.delBtnView.setText("驳回");
                holder.delBtnView.setTextColor(mContext.getResources().getColor(R.color.honor_status_3));
                holder.delBtnView.setBackgroundResource(R.drawable.red_stroke_15);
            }else {
                // For any status other than 0, including unknown ones, the buttons are hidden and
                // repeal is shown.
                holder.honorStatusView.setVisibility(View.VISIBLE);
                holder.btnRl.setVisibility(View.GONE);
                holder.honorPerson.setVisibility(View.VISIBLE);
                holder.honorPerson.setText("获奖人: "+bean.studentName);
                holder.repealBtn.setVisibility(View.VISIBLE);
                if(bean.status == 1){
                    //如果审核状态为已通过，显示审核老师姓名
                    if ((bean.auditUserName != null) && !bean.auditUserName.isEmpty()) {
                        // The auditor line appears only when a non-empty name exists.
                        holder.auditPersonTitle.setVisibility(View.VISIBLE);
                        holder.auditPerson.setVisibility(View.VISIBLE);
                        holder.auditPerson.setText(bean.auditUserName);
                    }
                    holder.honorStatusView.setText("已通过");
                    holder.honorStatusView.setTextColor(mContext.getResources().getColor(R.color.honor_status_2));
                }else if(bean.status == 2){
                    //如果审核状态为已驳回，显示审核老师姓名
                    if ((bean.auditUserName != null) && !bean.auditUserName.isEmpty()) {
                        holder.auditPersonTitle.setVisibility(View.VISIBLE);
                        holder.auditPerson.setVisibility(View.VISIBLE);
                        holder.auditPerson.setText(bean.auditUserName);
                    }
                    holder.honorStatusView.setText("已驳回");
                    holder.honorStatusView.setTextColor(mContext.getResources().getColor(R.color.honor_status_3));

                    //如果审核状态为已驳回，显示驳回理由
                    if (bean.reason != null && (!bean.reason.equals("null")) && !bean.reason.isEmpty()) {
                        holder.honorReasonView.setText(bean.reason);
                        holder.honorReasonTitle.setVisibility(View.VISIBLE);
                        holder.honorReasonView.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Any other status, such as the -1 default from a missing key, hides the
                    // status text while repeal stays visible.
                    holder.honorStatusView.setVisibility(View.GONE);
                }
            }

        }else if(mType == 2){
            // 无额外处理
        }else if(mType == 3){

            // Mode 3 always shows the winner and starts with the status text visible.
            holder.honorStatusView.setVisibility(View.VISIBLE);
            holder.honorPerson.setVisibility(View.VISIBLE);
            holder.honorPerson.setText("获奖人: "+bean.studentName);
            //班主任权限
            if (isHeadTeacher && bean.status == 0) {
                // Approve and reject appear only for a head teacher on a pending item, and the
                // status text is then hidden.
                holder.modifyBtnView.setText("通过");
                holder.modifyBtnView.setTextColor(mContext.getResources().getColor(R.color.honor_status_2));
                holder.modifyBtnView.setBackgroundResource(R.drawable.green_stroke_15);
                holder.delBtnView.setText("驳回");
                holder.delBtnView.setTextColor(mContext.getResources().getColor(R.color.honor_status_3));
                holder.delBtnView.setBackgroundResource(R.drawable.red_stroke_15);
                holder.btnRl.setVisibility(View.VISIBLE);
                holder.honorStatusView.setVisibility(View.GONE);
            } else {
                // In every other case the buttons are hidden and the status text stays.
                holder.btnRl.setVisibility(View.GONE);
            }


            if (bean.status == 1) {
                // Repeal is offered for statuses 1 and 2 only; unlike mode 1, no reject reason is
                // shown here.
                holder.repealBtn.setVisibility(View.VISIBLE);
                //如果审核状态为已通过，显示审核老师姓名
                if ((bean.auditUserName != null) && !bean.auditUserName.isEmpty()) {
                    holder.auditPersonTitle.setVisibility(View.VISIBLE);
                    holder.auditPerson.setVisibility(View.VISIBLE);
                    holder.auditPerson.setText(bean.auditUserName);
                }
                holder.honorStatusView.setText("已通过");
                holder.honorStatusView.setTextColor(mContext.getResources().getColor(R.color.honor_status_2));
            } else if (bean.status == 2) {
                holder.repealBtn.setVisibility(View.VISIBLE);
                //如果审核状态为已驳回，显示审核老师姓名
                if ((bean.auditUserName != null) && !bean.auditUserName.isEmpty()) {
                    holder.auditPersonTitle.setVisibility(View.VISIBLE);
                    holder.auditPerson.setVisibility(View.VISIBLE);
                    holder.auditPerson.setText(bean.auditUserName);
                }
                holder.honorStatusView.setText("已驳回");
                holder.honorStatusView.setTextColor(mContext.getResources().getColor(R.color.honor_status_3));


            } else if (bean.status == 0){
                // The pending text is visible only when the head-teacher branch above did not hide
                // the status view.
                holder.honorStatusView.setText("待审核");
                holder.honorStatusView.setTextColor(mContext.getResources().getColor(R.color.honor_status_1));
            }
        }
        // Listeners are set again on every bind so they capture this bind's position; they are
        // attached even when the buttons are hidden.
        holder.modifyBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onModifyClick(position);
                }
            }
        });
        holder.delBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onDelClick(position);
                }
            }
        });

        holder.repealBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.onRepeal(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, giving 0 rows.
        return beans == null ? 0 : beans.size();
    }

    /**
     * Replaces any earlier listener; passing null turns the click callbacks off.
     */
    public void setOnBtnClickListener(OnBtnClickListener listener){
        mListener = listener;
    }
}
