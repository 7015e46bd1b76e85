/*
 * Shows a contact list grouped by first letter in a RecyclerView: each row has a name, a phone
 * button and a chat button, plus a letter header on the first row of each group. initData swaps in
 * the list and refreshes. isFamily decides whether the buttons depend on the phone field or on the
 * friendBeans list. Button taps go to the registered listeners with the row position, and
 * getPositionForSection finds the first row for a letter.
 */
package com.evtator.smartcampus.communicine.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.SortModel;

import java.util.List;

public final class ContactSortAdapter extends RecyclerView.Adapter<ContactSortAdapter.ViewHolder> {

    /**
     * Set only through initData and held by reference; null until then, which getItemCount treats
     * as empty.
     */
    private List<SortModel> mData;
    public boolean isFamily;
    private OnChatBtnClickListener mOnChatBtnClickListener = null;
    private OnPhoneBtnClickListener mOnPhoneBtnClickListener = null;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params from the XML root are not applied.
        View view = View.inflate(parent.getContext(), R.layout.adapter_sort, null);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Every view is looked up by id on each bind, and both click listeners are replaced, so
         * nothing set for an earlier position stays attached.
         */
        public void bindData(final int position) {
            SortModel sortModel = mData.get(position);
            // set name
            TextView name = itemView.findViewById(R.id.name);
            name.setText(sortModel.name);

            ImageView phone_btn = itemView.findViewById(R.id.phone_btn);
            ImageView chat_btn = itemView.findViewById(R.id.chat_btn);
            // In family mode the phone button is hidden when the phone is null, empty or the
            // literal text "null"; the chat button's visibility is not changed here.
            if (isFamily){ //家校通讯录
                if (sortModel.phone == null
                        || sortModel.phone.isEmpty()
                        || sortModel.phone.equals("null")){
                    phone_btn.setVisibility(View.INVISIBLE);
                }else{
                    phone_btn.setVisibility(View.VISIBLE);
                }
            } else {  //智慧通信通讯录
                // Otherwise both buttons are visible only when the contact has at least one
                // friendBeans entry; INVISIBLE keeps their space so the rows stay aligned.
                if (sortModel.friendBeans.size() == 0) {
                    phone_btn.setVisibility(View.INVISIBLE);
                }else{
                    phone_btn.setVisibility(View.VISIBLE);
                }

                if (sortModel.friendBeans.size() == 0) {
                    chat_btn.setVisibility(View.INVISIBLE);
                }else{
                    chat_btn.setVisibility(View.VISIBLE);
                }
            }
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

            // set sort letter
            TextView sort_letter = itemView.findViewById(R.id.tv_letter);

            // The header shows when this row's first letter differs from the row above; for
            // letters A, A, B, headers appear on rows 0 and 2, which assumes equal letters are
            // adjacent.
            if (!compareSection(position)) {
                sort_letter.setVisibility(View.VISIBLE);
                sort_letter.setText(sortModel.letter);
            } else {
                sort_letter.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public final void initData(List<SortModel> datas) {
        mData = datas;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindData(position);
    }


    /**
     * True when the row shares its section with the row above; row 0 always starts a new section.
     */
    public boolean compareSection(int position) {
        if (position == 0) {
            return false;
        }
        return getSectionForPosition(position) == getSectionForPosition(position - 1);
    }

    /**
     * The section is the character code of the letter's first character, so "B" gives 66; an empty
     * letter makes charAt(0) throw.
     */
    public int getSectionForPosition(int position) {
        return mData.get(position).letter.charAt(0);
    }

    /**
     * Scans in order for the first row whose upper-cased first letter equals the section code, and
     * returns -1 if none matches. Unlike getSectionForPosition it upper-cases, so a letter "b" is
     * found by section 66.
     */
    public int getPositionForSection(int section) {
        for (int i = 0, count = getItemCount(); i < count; i++) {
            String letter = mData.get(i).letter.toUpperCase();
            char firstChar = letter.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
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
