/*
 * Binds SortModel contacts to RecyclerView cards whose look depends on type. Type 1 gets a
 * gradient background chosen by sex, white text and a hidden phone button. Other types get a gray
 * outlined card showing course text, with the phone button shown only for a usable phone value;
 * type 3 also shows the job-name view and puts a separator before the course. Phone and chat taps
 * go to the listeners registered through the two setters, with the row's view and position. The
 * list passed to the constructor is held by reference.
 */
package com.evtator.smartcampus.communicine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.SortModel;

import java.util.List;

public final class FamilyContactSortAdapter extends RecyclerView.Adapter<FamilyContactSortAdapter.ViewHolder> {

    private List<SortModel> mData;
    private OnChatBtnClickListener mOnChatBtnClickListener = null;
    private OnPhoneBtnClickListener mOnPhoneBtnClickListener = null;
    private Context mContext;

    public FamilyContactSortAdapter(Context context, List<SortModel> datas) {
        mData = datas;
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.family_contacts_item, null);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Out-of-range positions are skipped here and checked again in bindData, which is public
        // and can be called on its own.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        holder.bindData(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bindData(final int position) {
            if (position < 0 || position >= mData.size()) {
                return;
            }
            SortModel sortModel = mData.get(position);
            // set name
            RelativeLayout layout = itemView.findViewById(R.id.item_rl);
            TextView name = itemView.findViewById(R.id.name);
            name.setText(sortModel.name);

            ImageView phone_btn = itemView.findViewById(R.id.phone_btn);
            ImageView chat_btn = itemView.findViewById(R.id.chat_btn);
            View line = itemView.findViewById(com.evtator.smartband.R.id.line);
            TextView classNameView = itemView.findViewById(R.id.class_name);
            TextView jobNameView = itemView.findViewById(R.id.job_name);
            // Hidden at the start of every bind and shown again only in the type 3 branch, so a
            // recycled row starts from a known state.
            jobNameView.setVisibility(View.GONE);

            // For type 1, sex 1 gives the yellow-to-gold gradient and any other value the
            // blue-to-pink one.
            if (sortModel.type == 1){
                if (sortModel.sex == 1){
                    // 黄金渐变
                    layout.setBackgroundResource(R.drawable.bg_item_yellow_to_golden);
                }else {
                    layout.setBackgroundResource(R.drawable.bg_item_blue_to_pink);
                }
                // Type 1 rows use the white head icon and white text so they read on the gradient,
                // and hide the phone button and divider whatever the phone value.
                chat_btn.setImageResource(R.drawable.contact_head_white);
                name.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
                classNameView.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.white));
                phone_btn.setVisibility(View.INVISIBLE);
                line.setVisibility(View.INVISIBLE);
                // Only type 1 puts the class name here; other types reuse the same view for course
                // text.
                classNameView.setText(sortModel.className);
            } else {
                // Other types reset the background, icon and colors, because a recycled holder may
                // have been styled as type 1.
                layout.setBackgroundResource(R.drawable.item_gray_stroke_7);
                chat_btn.setImageResource(R.drawable.contact_head);
                name.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.black));
                classNameView.setTextColor(mContext.getResources().getColor(R.color.text4));

                if (sortModel.type == 3) {
                    jobNameView.setVisibility(View.VISIBLE);
                    if (sortModel.teacherCourses == null
                            || sortModel.teacherCourses.isEmpty()) {
                        classNameView.setText("");
                    } else {
                        // For example "Math" is shown as " | Math"; for type 3, null or empty
                        // courses show nothing.
                        String courseName = " | " + sortModel.teacherCourses;
                        classNameView.setText(courseName);
                    }
                } else {
                    jobNameView.setVisibility(View.GONE);
                    // Other types show the courses as they are, or an empty string when they are
                    // null.
                    if (sortModel.teacherCourses != null) {
                        classNameView.setText(sortModel.teacherCourses);
                    } else {
                        classNameView.setText("");
                    }
                }
                // The phone button and its divider line appear together only when the phone is
                // non-null, non-empty and not the literal text "null"; INVISIBLE keeps their
                // space.
                if (sortModel.phone == null
                        || sortModel.phone.isEmpty()
                        || sortModel.phone.equals("null")) {
                    phone_btn.setVisibility(View.INVISIBLE);
                    line.setVisibility(View.INVISIBLE);
                } else {
                    phone_btn.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                }

            }
            // Listeners are replaced on every bind and capture this position; with no listener
            // set, a tap does nothing.
            phone_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPhoneBtnClickListener != null) {
                        mOnPhoneBtnClickListener.onPhoneBtnClick(itemView, position);
                    }
                }
            });
            chat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnChatBtnClickListener != null) {
                        mOnChatBtnClickListener.onChatBtnClick(itemView, position);
                    }
                }
            });
        }
    }

    public interface OnChatBtnClickListener {
        void onChatBtnClick(View view, int position);
    }

    public void setOnChatBtnClickListener(OnChatBtnClickListener clickListener) {
        mOnChatBtnClickListener = clickListener;
    }

    public interface OnPhoneBtnClickListener {
        void onPhoneBtnClick(View view, int position);
    }

    public void setOnPhoneBtnClickListener(OnPhoneBtnClickListener clickListener) {
        mOnPhoneBtnClickListener = clickListener;
    }
}
