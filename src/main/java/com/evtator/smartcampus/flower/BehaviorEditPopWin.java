/*
 * Shows a popup in which a teacher sets up one behavior badge record before it is issued: an issue
 * count, a bonus score, one of five range check boxes and a remark. The constructor takes the
 * score, the issue count and the edit lock from the BadgeInfo. init fills the views and then
 * either wires the edit listeners or greys everything out. The plus and minus buttons re-read
 * their text field, step mScore or mValue within the badge's limits, and write the result back.
 * The confirm text runs confirmAdd, which checks both fields again and passes the values to
 * OnBehaviorEditListener; the popup does not dismiss itself there.
 */
package com.evtator.smartcampus.flower;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.GlobalMessageData;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener; onClick picks the action by view id.
 */
public class BehaviorEditPopWin extends PopupWindow implements View.OnClickListener {

    public View view;
    private Context mContext;
    private TextView titleEditView;
    private EditText countTextView;
    private ImageView addBtn2;
    private EditText bonusPointsTextView2;
    private ImageView delBtn2;
    private ImageView countAddBtn;
    private ImageView countDelBtn;
    private TextView rightView;
    private TextView leftView;
    private BadgeInfo mBean;
    /**
     * The count buttons keep mValue between minValue 1 and maxValue 99; confirmAdd only requires a
     * positive count.
     */
    private int maxValue = 99;
    private int minValue = 1;
    private int mValue = 1;
    /**
     * Working score; it starts at the badge's bonuspoint and is overwritten from the score field
     * on each button press and on confirm.
     */
    private int mScore = 0;
    private OnBehaviorEditListener mListener;
    private EditText editText;
    /**
     * Holds the five range boxes in layout order; issueRange is used as an index into this list.
     */
    private List<CheckBoxItemView> boxItemViewList = new ArrayList<>();
    /**
     * True when the badge's teacherEdit is 1; every input is then greyed and no edit listeners are
     * attached.
     */
    private boolean cannotEdit = false;
    /**
     * True when editing an existing record: the stored issue count is used as is and confirmAdd
     * skips the duplicate check.
     */
    private boolean isEdit = false;

    /**
     * mBean is kept and changed in place: box checks write its issueRange and confirm writes its
     * badgeRemark.
     */
    public BehaviorEditPopWin(Context mContext, BadgeInfo mBean,boolean isEdit, OnBehaviorEditListener mListener) {
        this.mContext = mContext;
        this.mBean = mBean;
        this.mListener = mListener;
        this.isEdit = isEdit;
        cannotEdit = mBean.teacherEdit == 1;
        this.mScore = this.mBean.bonuspoint;
        init();
    }

    private void init() {
        view = LayoutInflater.from(mContext).inflate(R.layout.behavior_edit_popwin_layout, null);
        titleEditView = (TextView) view.findViewById(R.id.remark_title_view);
        editText = (EditText) view.findViewById(R.id.remark_edit_view);
        rightView = (TextView) view.findViewById(R.id.remark_award_text);
        leftView = (TextView) view.findViewById(R.id.remark_edit_img);
        addBtn2 = (ImageView) view.findViewById(R.id.add_btn2);
        delBtn2 = (ImageView) view.findViewById(R.id.del_btn2);
        bonusPointsTextView2 = (EditText) view.findViewById(R.id.bonuspoint_text2);
        countAddBtn = (ImageView) view.findViewById(R.id.count_add_btn);
        countDelBtn = (ImageView) view.findViewById(R.id.count_del_btn);
        countTextView = (EditText) view.findViewById(R.id.count_text);
        CheckBoxItemView boxItemView1 = (CheckBoxItemView) view.findViewById(R.id.box_item_view_1);
        CheckBoxItemView boxItemView2 = (CheckBoxItemView) view.findViewById(R.id.box_item_view_2);
        CheckBoxItemView boxItemView3 = (CheckBoxItemView) view.findViewById(R.id.box_item_view_3);
        CheckBoxItemView boxItemView4 = (CheckBoxItemView) view.findViewById(R.id.box_item_view_4);
        CheckBoxItemView boxItemView5 = (CheckBoxItemView) view.findViewById(R.id.box_item_view_5);
        boxItemViewList.add(boxItemView1);
        boxItemViewList.add(boxItemView2);
        boxItemViewList.add(boxItemView3);
        boxItemViewList.add(boxItemView4);
        boxItemViewList.add(boxItemView5);

        if(mBean.badgeTitle != null){
            titleEditView.setText(mBean.badgeTitle);
        }
        // When editing, the stored issueCount is shown even if it is zero; when adding, a
        // non-positive issueCount keeps the default of 1.
        if(isEdit){
           mValue = mBean.issueCount;
        }else {
            if (mBean.issueCount > 0){
                mValue = mBean.issueCount;
            }
        }
        countTextView.setText(""+mValue);
        bonusPointsTextView2.setText(""+mScore);
        if (mBean.badgeRemark != null){
            editText.setText(mBean.badgeRemark);
        }
        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        setAnimationStyle(com.evtator.smartband.R.style.take_photo_anim);
        // While outside touches are off, each touch is forwarded to the content view and then
        // reported as handled, because the popup is focusable, so PopupWindow's own outside-touch
        // handling does not run.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isOutsideTouchable()) {
                    View contentView = getContentView();
                    if (contentView != null) {
                        contentView.dispatchTouchEvent(event);
                    }
                }
                return isFocusable() && !isOutsideTouchable();
            }
        });

        // Cancel and confirm stay active even in the locked state.
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
        if (cannotEdit) {
            TextView score_t2 = (TextView) view.findViewById(R.id.score_t2);
            TextView count = (TextView) view.findViewById(R.id.count);
            TextView count_2 = (TextView) view.findViewById(R.id.count_2);
            TextView rule_title = (TextView) view.findViewById(R.id.rule_title);

            score_t2.setTextColor(mContext.getResources().getColor(R.color.text4));
            count.setTextColor(mContext.getResources().getColor(R.color.text4));
            count_2.setTextColor(mContext.getResources().getColor(R.color.text4));
            rule_title.setTextColor(mContext.getResources().getColor(R.color.text4));
            titleEditView.setTextColor(mContext.getResources().getColor(R.color.text4));
            editText.setTextColor(mContext.getResources().getColor(R.color.text4));
            editText.setFocusable(false);
            addBtn2.setClickable(false);
            delBtn2.setClickable(false);
            bonusPointsTextView2.setFocusable(false);
            bonusPointsTextView2.setTextColor(mContext.getResources().getColor(R.color.text4));
            addBtn2.setImageResource(R.drawable.ic_add_34_gray);
            delBtn2.setImageResource(R.drawable.ic_subtract_34_gray);
            countAddBtn.setClickable(false);
            countDelBtn.setClickable(false);
            countTextView.setFocusable(false);
            countTextView.setTextColor(mContext.getResources().getColor(R.color.text4));
            countAddBtn.setImageResource(R.drawable.ic_add_34_gray);
            countDelBtn.setImageResource(R.drawable.ic_subtract_34_gray);
            // The checked box is set once on every pass through the loop; an unset issueRange of
            // -1 leaves every box unchecked.
            for (int i = 0; i < boxItemViewList.size(); i++) {
                boxItemViewList.get(i).setCannotEdit();
                if (mBean.issueRange != -1) {
                    boxItemViewList.get(mBean.issueRange).setData(true);
                }
            }
        } else {
            // Each box's listener stores its position as the badge's issueRange and unchecks the
            // other four, so the group acts as a single choice.
            for (int i = 0; i < boxItemViewList.size(); i++) {
                boxItemViewList.get(i).setOnCheckedChangeListener(new CheckBoxItemView.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked, int item_position) {
                        mBean.issueRange = item_position;
                        for (int i = 0; i < boxItemViewList.size(); i++) {
                            if (i != item_position) {
                                boxItemViewList.get(i).setData(false);
                            }
                        }
                    }
                });
            }
            // Listeners are attached before this first check, so checking a box here also writes
            // that box's position into issueRange; with no stored range the fifth box becomes the
            // default.
            if(mBean.issueRange != -1){
                boxItemViewList.get(mBean.issueRange).setData(true);
            }else {
                boxItemView5.setData(true);
            }
            // The score and count buttons are wired only in the editable branch.
            addBtn2.setOnClickListener(this);
            delBtn2.setOnClickListener(this);
            countAddBtn.setOnClickListener(this);
            countDelBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remark_edit_img:
                dismiss();
                break;
            case R.id.remark_award_text:
                confirmAdd();
                break;
            case R.id.add_btn2:
                // The field is read first so a typed value becomes the base of the step;
                // non-numeric text aborts with a toast, and an empty field restarts from 1, or
                // from -1 when prop is not 0.
                String str = bonusPointsTextView2.getText().toString();
                if(!str.isEmpty()){
                    if(getStrToInteger(str)){
                        mScore = Integer.parseInt(str);
                    }else {
                        ToastUtils.showShortToast("积分数据输入异常");
                        return;
                    }
                }else {
                    if(mBean.prop == 0){
                        mScore = 1;
                    }else {
                        mScore = -1;
                    }
                }
                // For prop 0 the step stops once the score reaches maxBonuspoint (max 5, field 5:
                // toast, stays 5). For other prop values the score must also be below 0, so -1
                // steps to 0 and the next press is refused.
                if (mBean.prop == 0){
                    if (mBean.maxBonuspoint != BadgeInfo.NO_LIMIT){
                        if(mScore >= mBean.maxBonuspoint){
                            ToastUtils.showShortToast("已到积分上限");
                            return;
                        }
                    }
                }else {
                    if (mBean.maxBonuspoint != BadgeInfo.NO_LIMIT){
                        if(mScore >= mBean.maxBonuspoint){
                            ToastUtils.showShortToast("已到积分上限");
                            return;
                        }
                    }
                    if (mScore >= 0){
                        ToastUtils.showShortToast("已到积分上限");
                        return;
                    }
                }
                mScore +=1;
                bonusPointsTextView2.setText(""+mScore);
                break;
            case R.id.del_btn2:
                // Reads the score field the same way as the add button before stepping down.
                String str2 = bonusPointsTextView2.getText().toString();
                if(!str2.isEmpty()){
                    if(getStrToInteger(str2)){
                        mScore = Integer.parseInt(str2);
                    }else {
                        ToastUtils.showShortToast("积分数据输入异常");
                        return;
                    }
                }else {
                    if(mBean.prop == 0){
                        mScore = 1;
                    }else {
                        mScore = -1;
                    }
                }
                // For prop 0 the score never goes below 1, nor below minBonuspoint when it is set
                // (min 3, field 3: refused). For other prop values only minBonuspoint, when set,
                // limits the decrease.
                if (mBean.prop == 0){
                    if (mBean.minBonuspoint != BadgeInfo.NO_LIMIT){
                        if(mScore <= mBean.minBonuspoint){
                            ToastUtils.showShortToast("已到积分下限");
                            return;
                        }else if (mScore <= 1){
                            ToastUtils.showShortToast("已到积分下限");
                            return;
                        }
                    }else {
                       if (mScore <= 1){
                           ToastUtils.showShortToast("已到积分下限");
                           return;
                       }
                    }
                }else {
                    if (mBean.minBonuspoint != BadgeInfo.NO_LIMIT){
                        if(mScore <= mBean.minBonuspoint){
                            ToastUtils.showShortToast("已到积分下限");
                            return;
                        }
                    }
                }
                mScore -=1;
                bonusPointsTextView2.setText(""+mScore);
                break;
            case R.id.count_add_btn:
                // An empty count field counts as 1; the step stops at maxValue, so 98 becomes 99
                // and the next press shows a toast.
                String str1 = countTextView.getText().toString();
                if(!str1.isEmpty()){
                    if(getStrToInteger(str1)){
                        mValue = Integer.parseInt(str1);
                    }else {
                        ToastUtils.showShortToast("数据输入异常");
                        return;
                    }
                }else {
                    mValue = 1;
                }
                if(mValue >= maxValue){
                    ToastUtils.showShortToast("已到上限");
                    return;
                }
                mValue +=1;
                countTextView.setText(""+mValue);
                break;
            case R.id.count_del_btn:
                // Same parsing as the add button; the decrease stops at minValue, so 1 cannot go
                // lower.
                String str3 = countTextView.getText().toString();
                if(!str3.isEmpty()){
                    if(getStrToInteger(str3)){
                        mValue = Integer.parseInt(str3);
                    }else {
                        ToastUtils.showShortToast("数据输入异常");
                        return;
                    }
                }else {
                    mValue = 1;
                }
                if(mValue <= minValue){
                    ToastUtils.showShortToast("已到下限");
                    return;
                }
                mValue -=1;
                countTextView.setText(""+mValue);
                break;
        }
    }

    /**
     * Checks the count and the score once more, stores the trimmed remark on the badge and passes
     * the values on; any failed check shows a toast and returns before the listener is called.
     */
    private void confirmAdd() {
        // When adding, a badge whose badgeTitleId is already in the global behavior list is
        // refused.
        if(!isEdit){
            ArrayList<BadgeInfo> list = GlobalMessageData.instance().getBehaviorList();
            for (int i = 0; i < list.size(); i++) {
                if(list.get(i).badgeTitleId == mBean.badgeTitleId){
                    ToastUtils.showLongToast("已存在相同行为记录，添加失败");
                    return;
                }
            }
        }
        // The count must parse and be above zero; the 99 limit of the count buttons is not checked
        // here.
        String str = countTextView.getText().toString();
        if(str == null || str.isEmpty()){
            ToastUtils.showShortToast("次数输入异常");
            return;
        }else {
            if(getStrToInteger(str)){
                mValue = Integer.parseInt(str);
                if (mValue <= 0){
                    ToastUtils.showShortToast("次数输入异常");
                    return;
                }
            }else {
                ToastUtils.showShortToast("次数输入异常");
                return;
            }
        }
        String str2 = bonusPointsTextView2.getText().toString();
        if(str2 == null || str2.isEmpty()){
            ToastUtils.showShortToast("积分输入异常");
            return;
        }else {
            if(getStrToInteger(str2)){
                mScore = Integer.parseInt(str2);
            }else {
                ToastUtils.showShortToast("积分输入异常");
                return;
            }
        }
        // prop 0 means a positive score: it must lie within the badge limits that are set and
        // within 1 to 999 (1000 fails the range check). Other prop values mean a score from -999
        // to 0, with the limits checked the same way.
        if (mBean.prop == 0){
            if (mBean.minBonuspoint != BadgeInfo.NO_LIMIT){
                if(mScore < mBean.minBonuspoint){
                    ToastUtils.showShortToast("积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
                    return;
                }
            }
            if (mBean.maxBonuspoint != BadgeInfo.NO_LIMIT){
                if(mScore > mBean.maxBonuspoint){
                    ToastUtils.showShortToast("积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
                    return;
                }
            }
            if(mScore < 1 || mScore > 999){
                ToastUtils.showShortToast("积分超出限制范围，请重新调整积分");
                return;
            }
            if(mScore < 1){
                ToastUtils.showShortToast("积分不能小于0，请重新调整积分");
                return;
            }
        }else {
            if (mBean.maxBonuspoint != BadgeInfo.NO_LIMIT){
                if(mScore > mBean.maxBonuspoint){
                    ToastUtils.showShortToast("积分上限为"+mBean.maxBonuspoint+"，请重新调整积分");
                    return;
                }
            }
            if (mBean.minBonuspoint != BadgeInfo.NO_LIMIT){
                if(mScore < mBean.minBonuspoint){
                    ToastUtils.showShortToast("积分下限为"+mBean.minBonuspoint+"，请重新调整积分");
                    return;
                }
            }
            if(mScore < -999 || mScore > 0){
                ToastUtils.showShortToast("积分超出限制范围，请重新调整积分");
                return;
            }
            if(mScore > 0){
                ToastUtils.showShortToast("积分不能大于0，请重新调整积分");
                return;
            }
        }
        mBean.badgeRemark = editText.getText().toString().trim();
        if (mListener != null) {
            // Arguments in order: title id, badge id, count, range index, a fixed 0, title, remark
            // and score.
            mListener.confirmClick(mBean.badgeTitleId,mBean.badgeId, mValue,mBean.issueRange,0,mBean.badgeTitle,mBean.badgeRemark,mScore);
        }
    }

    /**
     * Returns whether the text parses as an int; text with stray characters or a value outside int
     * range returns false, so callers call parseInt only after a true.
     */
    private boolean getStrToInteger(String str) {
        try
        {
            Integer.parseInt(str);
            return true;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
