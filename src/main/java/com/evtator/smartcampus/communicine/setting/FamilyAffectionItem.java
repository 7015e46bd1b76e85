/*
 * Builds one row of the family-number or guardian list and inflates its layout into itself,
 * keeping the five child views for reuse. updateData fills the row: it loads the portrait from the
 * URL with the relation drawable as fallback, or shows only the drawable when there is no URL. In
 * choose mode the row shows a check icon whose selected state is the visibility flag; otherwise it
 * shows a text label, and only when the number is visible.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.utils.ImageUtils;

/**
 * 亲情号列表的一行：头像（无头像时为关系图）、关系、号码，及对老师是否可见（可勾选时为勾选框）
 */
public class FamilyAffectionItem extends RelativeLayout {
    private final ImageView mIconIv;
    private final TextView mNameTv;
    private final TextView mPhoneTv;
    private final TextView mVisibleTv;
    private final ImageView mCheckIv;

    public FamilyAffectionItem(Context context) {
        super(context);
        // Passing this as the root attaches the layout's children to this RelativeLayout, so the
        // findViewById calls below find them; they must come after the inflate.
        LayoutInflater.from(context).inflate(R.layout.family_affection_item, this);
        mIconIv = (ImageView) findViewById(R.id.icon_img);
        mNameTv = (TextView) findViewById(R.id.name);
        mPhoneTv = (TextView) findViewById(R.id.phone_number);
        mVisibleTv = (TextView) findViewById(R.id.visible_tv);
        mCheckIv = (ImageView) findViewById(R.id.radio_button);
    }

    public void updateData(boolean checkEnable, boolean visible, String portraitUrl, int relationRes, String name, String phone) {
        // The short form passes no activity, so the portrait loads with the view's own context.
        updateData(checkEnable, visible, portraitUrl, relationRes, name, phone, 0, null);
    }

    /** userId和activity：监护人列表里头像跟着该页面加载 */
    public void updateData(boolean checkEnable, boolean visible, String portraitUrl, int relationRes, String name, String phone,
                           int userId, Activity activity) {
        // A null or empty URL skips the loader and shows the relation drawable directly.
        if (portraitUrl != null && !portraitUrl.isEmpty()) {
            ImageUtils.loadRoundImage(activity != null ? activity : getContext(), 0, portraitUrl, relationRes, mIconIv);
        } else {
            mIconIv.setImageResource(relationRes);
        }
        mNameTv.setText(name);
        mPhoneTv.setText(phone);
        mCheckIv.setVisibility(checkEnable ? View.VISIBLE : View.GONE);
        mCheckIv.setSelected(visible);
        // At most one of the check icon and the label is shown: checkEnable=false with
        // visible=true shows only the label, and checkEnable=false with visible=false shows
        // neither.
        mVisibleTv.setVisibility(!checkEnable && visible ? View.VISIBLE : View.GONE);
    }
}
