/*
 * Shows friendBeans in a full-width popup through PhoneSelectAdapter; a row click or the cancel
 * button dismisses the popup and then notifies the listener, which may be null.
 */
package com.evtator.smartcampus.communicine;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.adapter.PhoneSelectAdapter;
import com.evtator.smartcampus.communicine.json.FriendBean;

import java.util.ArrayList;

/**
 * 电话选择弹窗：列出学生家长的电话，点中一个即回调其位置并关闭；取消也回调
 */
public class PhonePopWin extends PopupWindow {

    public interface OnPhoneClickListener {
        void onItemClickListener(int position);

        void onCancelListener();
    }

    public PhonePopWin(Context context, final OnPhoneClickListener listener, ArrayList<FriendBean> friendBeans, String studentName) {
        // Inflated with no parent, so the size comes only from the width and height set below, not
        // from the layout's root.
        View popView = LayoutInflater.from(context).inflate(R.layout.phone_pop_win_layout, null);
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A transparent background lets a focusable PopupWindow close on an outside touch or the
        // back key on older platform versions, which need a background for that.
        setBackgroundDrawable(new ColorDrawable(0));

        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        PhoneSelectAdapter adapter = new PhoneSelectAdapter(context, friendBeans, studentName);
        adapter.setOnItemClickListener(new PhoneSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dismissed before the listener runs, so the popup is already closed when the
                // listener acts on the chosen position.
                dismiss();
                if (listener != null) {
                    listener.onItemClickListener(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // The id comes from com.evtator.smartband.R and must name the cancel view inside
        // phone_pop_win_layout for this lookup to find it.
        TextView cancelBtn = popView.findViewById(com.evtator.smartband.R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelListener();
                }
            }
        });
    }
}
