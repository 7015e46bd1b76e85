/*
 * Builds a full-width popup menu with modify, revoke and cancel entries and forwards each tap to
 * an OnItemClickListener, together with the list position given at construction. The constructor
 * without a position stores -1 and switches all three labels to the text1 color. Taps do not
 * dismiss the window in this code; what happens next is left to the listener.
 */
package com.evtator.smartcampus.deviceRepair;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;

public class MorePopWin extends PopupWindow {

    private final Context mContext;
    private TextView modifymBtn;
    private TextView revocationBtn;
    private View view;
    /**
     * List position passed back in every callback; -1 when the menu is built without a position.
     */
    private final int mPosition;
    private OnItemClickListener onItemClickListener = null;

    public MorePopWin(Context context,int position) {
        mPosition = position;

        mContext = context;
        init();
    }

    public MorePopWin(Context context) {
        mPosition = -1;
        mContext = context;
        init();
    }

    private void init() {

        view = LayoutInflater.from(mContext).inflate(R.layout.repair_more_pop_layout, null);
        setOutsideTouchable(true);
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable, with a non-null transparent background, so touches outside the window and the
        // back key can close it together with setOutsideTouchable.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setAnimationStyle(com.evtator.smartband.R.style.take_photo_anim);

        modifymBtn = (TextView) view.findViewById(com.evtator.smartband.R.id.modifym_btn);
        revocationBtn = (TextView) view.findViewById(com.evtator.smartband.R.id.revocation_btn);
        TextView cancelBtn = (TextView) view.findViewById(com.evtator.smartband.R.id.cancel_btn);
        // Only the menu built without a position recolors its labels.
        if(mPosition == -1){
            modifymBtn.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text1));
            revocationBtn.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text1));
            cancelBtn.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.text1));
        }
        modifymBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //修改
                if(onItemClickListener!=null){
                    onItemClickListener.onModifyListener(mPosition);
                }
            }
        });

        revocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //撤销
                if(onItemClickListener!=null){
                    onItemClickListener.onRevocationListener(mPosition);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener!=null){
                    onItemClickListener.onCancelListener(mPosition);
                }
            }
        });
    }

    /**
     * Replaces the labels of the first two entries. The views exist once the constructor returns,
     * so this can be called any time afterwards.
     */
    public void setMuneText(String modify,String revocation){
        modifymBtn.setText(modify);
        revocationBtn.setText(revocation);
    }

    /**
     * With no listener set, taps on all three entries do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener2) {
        onItemClickListener = onItemClickListener2;
    }


    public interface OnItemClickListener{
        void onModifyListener(int pos);
        void onRevocationListener(int pos);
        void onCancelListener(int pos);
    }
}
