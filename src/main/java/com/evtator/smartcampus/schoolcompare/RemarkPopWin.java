/*
 * Shows a bottom popup where the user writes a remark for a SubprojectBean, picks preset tag chips
 * and attaches images. Clicking a chip flips its Symptom state, and setSymptomData then adds the
 * chip's name to or removes it from the comma-separated text. After each edit to the text, any
 * selected chip whose name no longer appears in it is deselected. Image URLs live in two lists,
 * imgList and rBeanTags, which the add and delete paths change at the same positions. Complete
 * writes the text and rBeanTags into the bean and calls the listener, or only dismisses in preview
 * mode.
 */
package com.evtator.smartcampus.schoolcompare;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.flower.NewPopOnClickListener;
import com.evtator.smartcampus.flower.UploadFileBean;
import com.evtator.smartcampus.view.AddMediaFileView;
import com.evtator.smartcampus.view.WordWrapView;

import java.util.ArrayList;
import java.util.List;

/**
 * 备注弹窗
 *
 */
public class RemarkPopWin extends PopupWindow{
    /**
     * Inflated root layout, later set as the popup's content view.
     */
    public View view;
    private SubprojectBean mBean;
    private Context mContext;
    public EditText editText;

    private WordWrapView wordWrapView;
    /**
     * Remark beans for the attached images, in the same order as imgList; this list is what
     * setRemarks receives on complete.
     */
    private List<SubprojectRemarkBean> rBeanTags = new ArrayList<SubprojectRemarkBean>();
    public AddMediaFileView addMediaFileView;

    private TextView awardView;
    private boolean isDeleteRes;
    /**
     * Created in init, so the add and update methods below only work after construction.
     */
    public ArrayList<String> imgList;

    /**
     * Read by init, so it must be set before init runs, as the second constructor does.
     */
    private boolean isPreview;
    /**
     * Chip views; index j here matches index j in r1Tags, and each view carries j as its tag.
     */
    private List<TextView> Tviews = new ArrayList<TextView>();
    private List<Symptom> r1Tags = new ArrayList<Symptom>();

    /**
     * Leaves isPreview false, so editing, chips and the bottom controls stay enabled.
     */
    public RemarkPopWin(Context mContext, SubprojectBean bean, final NewPopOnClickListener popOnClickListener) {
        this.mContext = mContext;
        this.mBean = bean;
        init(popOnClickListener, bean);
    }

    public RemarkPopWin(Context mContext, SubprojectBean bean, final NewPopOnClickListener popOnClickListener, boolean isPreview) {
        this.mContext = mContext;
        this.mBean = bean;
        this.isPreview = isPreview;
        init(popOnClickListener, bean);
    }


    private void init(final NewPopOnClickListener popOnClickListener, final SubprojectBean bean) {
        view = LayoutInflater.from(mContext).inflate(R.layout.subproject_remark_popwin_layout, null);
        editText = view.findViewById(R.id.remark_edit_view);
        TextView cancelTextView = view.findViewById(R.id.cancel);
        awardView = view.findViewById(R.id.complete);
        LinearLayout ll_view = view.findViewById(R.id.ll_view);
        if (isPreview){
            ll_view.setVisibility(View.GONE);
        }
        wordWrapView = view.findViewById(R.id.wordWrapView);
        // Chips are built only when the bean has tags; otherwise Tviews and r1Tags stay empty and
        // the text watcher loop does nothing.
        if (mBean !=null&&mBean.tags != null && mBean.tags.size() > 0){
            wordWrapView.setVisibility(View.VISIBLE);
            for (int j = 0; j < mBean.tags.size(); j++) {
                TextView mTextView = new TextView(mContext);
                Symptom rBeanTag = new Symptom(mBean.tags.get(j));
                // Initial selection is a substring test on the saved remark, e.g. remark "a,b"
                // marks chips "a" and "b" selected, and also any chip whose name appears inside a
                // longer word.
                if (bean.remarkStr!=null&&bean.remarkStr.contains(rBeanTag.name)){
                    rBeanTag.isSel = true;
                    mTextView.setBackgroundResource(R.drawable.blue_stroke_20);
                    mTextView.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.blue2));
                }else {
                    rBeanTag.isSel = false;
                    mTextView.setBackgroundResource(R.drawable.gray_stroke_20);
                    mTextView.setTextColor(mContext.getResources().getColor(R.color.color4));
                }
                r1Tags.add(rBeanTag);
                mTextView.setTextSize(14f);
                mTextView.setText(mBean.tags.get(j));
                // The index stored here lets the click handler find the matching Symptom in
                // r1Tags.
                mTextView.setTag(j);
                Tviews.add(mTextView);
                wordWrapView.addView(mTextView);
            }
            for (int i = 0; i < Tviews.size(); i++) {
                Tviews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView textView = (TextView) v;
                        Symptom symptom = r1Tags.get((int)v.getTag());
                        if (symptom.isSel){
                            textView.setBackgroundResource(R.drawable.gray_stroke_20);
                            textView.setTextSize(14);
                            textView.setTextColor(mContext.getResources().getColor(R.color.color4));
                            symptom.isSel = false;
                        }else {
                            String text = editText.getText().toString();
                            // The +1 counts the comma that setSymptomData may add, e.g. 60 chars
                            // of text plus a 4-char name gives 65 > 64, so the chip is rejected
                            // and stays unselected.
                            if ((symptom.name.length() + editText.getText().length() + 1) > 64) {
                                ToastUtils.showShortToast("输入内容超长");
                                return;
                            }

                            // These checks block a name already present as the whole text, as the
                            // last item, or as the first item; in each startsWith/endsWith test
                            // the contains part is already implied.
                            if (text.equals(symptom.name)) {
                                ToastUtils.showShortToast("已输入相同的内容");
                                return;
                            }

                            if (text.contains("," + symptom.name) && text.endsWith("," + symptom.name)) {
                                ToastUtils.showShortToast("已输入相同的内容");
                                return;
                            }

                            if (text.contains(symptom.name+",") && text.startsWith(symptom.name+",")) {
                                ToastUtils.showShortToast("已输入相同的内容");
                                return;
                            }

                            if (text.contains(","+symptom.name+",") && text.startsWith(","+symptom.name+",")) {
                                ToastUtils.showShortToast("已输入相同的内容");
                                return;
                            }

                            textView.setBackgroundResource(R.drawable.blue_stroke_20);
                            textView.setTextSize(14);
                            textView.setTextColor(mContext.getResources().getColor(com.evtator.smartband.R.color.blue2));
                            symptom.isSel = true;
                        }
                        // Runs after isSel was flipped, so a newly selected chip appends its name
                        // and a deselected one removes it.
                        setSymptomData(symptom);
                    }
                });
            }
        }


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only warns at 64 or more characters; it does not stop further input.
                if (s.length() >= 64){
                    ToastUtils.showLongToast("字数限制64个");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for setText calls made in setSymptomData and init, so chips whose
                // names were stripped from the text stay unselected; typing a name never selects
                // its chip.
                for (int i = 0; i<r1Tags.size() ; i++){
                    if (r1Tags.get(i).isSel && !s.toString().contains(r1Tags.get(i).name)){
                        r1Tags.get(i).isSel = false;
                        TextView view = Tviews.get(i);
                        view.setBackgroundResource(R.drawable.gray_stroke_20);
                        view.setTextSize(14);
                        view.setTextColor(mContext.getResources().getColor(R.color.color4));
                    }
                }

            }
        });

        if(isPreview){
            editText.setFocusable(false);
            editText.setClickable(false);
            wordWrapView.setVisibility(View.GONE);
        }



        RelativeLayout addMediaFileView_rl = view.findViewById(R.id.AddMediaFileView_rl);
        addMediaFileView = new AddMediaFileView(mContext, popOnClickListener, 1,
                isPreview);
        //已有图片数据时显示
        if (mBean.fileImgs != null && mBean.fileImgs.size() > 0) {
            // Existing images are wrapped as UploadFileBean so the media view can show them.
            ArrayList<UploadFileBean> uploadFileBeans = new ArrayList<UploadFileBean>();
            for (int i = 0; i < mBean.fileImgs.size(); i++) {
                uploadFileBeans.add(new UploadFileBean(mBean.fileImgs.get(i)));
            }
            addMediaFileView.updateData(uploadFileBeans);
        }
        addMediaFileView.setDelListener(new AddMediaFileView.DelListener() {
            @Override
            public void delClick(int position) {
                // Removes the same position from both lists, which relies on them matching the
                // media view's item order.
                isDeleteRes = true;
                rBeanTags.remove(position);
                imgList.remove(position);
            }
        });
        addMediaFileView_rl.addView(addMediaFileView);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Triggers afterTextChanged; chips were selected by the same containment test, so none are
        // cleared here.
        editText.setText(bean.remarkStr);
        imgList = new ArrayList<String>();
        // Fills both lists from fileImgs in the order the media view received them, keeping
        // positions aligned for delete.
        if (mBean.fileImgs != null && mBean.fileImgs.size() > 0) {
            for (int i = 0; i < mBean.fileImgs.size(); i++) {
                rBeanTags.add(mBean.fileImgs.get(i));
                imgList.add(mBean.fileImgs.get(i).url);
            }
        }

        awardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPreview) {
                    dismiss();
                } else {
                    // The popup is not dismissed here; saving text and image beans into the bean
                    // and flagging it marked is all that happens before the listener call.
                    mBean.setRemarks(String.valueOf(editText.getText()), rBeanTags);
                    mBean.isMark = true;
                    popOnClickListener.awardClick(false);
                }
            }
        });


        this.setContentView(view);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        // 设置弹出窗体动画效果
        this.setAnimationStyle(com.evtator.smartband.R.style.take_photo_anim);

        // Returning true consumes the touch before PopupWindow's own handling, so when focusable
        // and not outside-touchable, outside taps do not dismiss; forwarding the event to the
        // content view keeps inside touches working.
        this.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isOutsideTouchable()) {
                    View windowView = getContentView();
                    if (windowView != null)
                        windowView.dispatchTouchEvent(event);
                }

                return isFocusable() && !isOutsideTouchable();
            }
        });
    }

    /**
     * Same prepend as addImgList, but the URLs come from fileBeans and the beans are also handed
     * to the media view; e.g. imgList [a] plus files x, y gives [x, y, a], and rBeanTags gets
     * matching beans at the front.
     */
    public void addFineList(ArrayList<UploadFileBean> fileBeans) {
        addMediaFileView.addData(fileBeans, 1);

        ArrayList<String> strings0 = new ArrayList<>();
        for (int i = 0; i < fileBeans.size(); i++) {
            strings0.add(fileBeans.get(i).fileUrl);
        }
        imgList.addAll(0, strings0);


        List<SubprojectRemarkBean> strings1 = new ArrayList<>();
        for (int i = 0; i < strings0.size(); i++) {
            SubprojectRemarkBean bean = new SubprojectRemarkBean();
            bean.url = strings0.get(i);
            strings1.add(bean);
        }
        rBeanTags.addAll(0, strings1);
    }

    /**
     * Prepends the URLs to imgList and matching new beans to rBeanTags, keeping both lists the
     * same length and order.
     */
    public void addImgList(ArrayList<String> imgList) {
        this.imgList.addAll(0, imgList);

        List<SubprojectRemarkBean> strings1 = new ArrayList<>();
        for (int i = 0; i < imgList.size(); i++) {
            SubprojectRemarkBean bean = new SubprojectRemarkBean();
            bean.url = imgList.get(i);
            strings1.add(bean);
        }

        rBeanTags.addAll(0, strings1);
    }

    /**
     * Replaces only imgList; rBeanTags and the media view keep their current items.
     */
    public void updateImgList(ArrayList<String> imgList) {
        this.imgList.clear();
        this.imgList.addAll(imgList);
    }

    public SubprojectBean getSubprojectBean() {
        return mBean;
    }

    /**
     * Selection state for one chip, found by the chip's index.
     */
    private class Symptom{
        public String name;
        public boolean isSel = false;
        public Symptom(String symptomName){
            name = symptomName;
        }
    }

    /**
     * 根据症状设置数据
     */
    private void setSymptomData(Symptom symptom){
        // Appending: empty text becomes the name, text ending in a comma gets the name directly,
        // otherwise ",name" is added; the cursor then moves to the end.
        if(symptom.isSel){
            String oldSymptom = editText.getText().toString();
            if(oldSymptom.isEmpty()){
                editText.setText(symptom.name);
            }else{
                if(oldSymptom.endsWith(",")){
                    editText.setText(oldSymptom + symptom.name);
                }else{
                    editText.setText(oldSymptom + "," + symptom.name);
                }
            }
            int len = editText.getText().toString().length();
            editText.setSelection(len);
        }else {
            // Removing, e.g. "a,b,c": deselecting c finds ",c" at index 3 and cuts to "a,b";
            // deselecting b replaces ",b," with "," giving "a,c"; deselecting a replaces "a,"
            // giving "b,c".
            String oldSymptom = editText.getText().toString();
            if (oldSymptom.equals(symptom.name)) {
                oldSymptom = oldSymptom.replace(symptom.name, "");
            } else if (oldSymptom.endsWith("," + symptom.name)) {
                int findIndex = oldSymptom.lastIndexOf("," + symptom.name);
                if (findIndex > 0) {
                    oldSymptom = oldSymptom.substring(0, findIndex);
                }
            } else if (oldSymptom.startsWith(symptom.name + ",")) {
                oldSymptom = oldSymptom.replace(symptom.name + ",", "");
            } else if (oldSymptom.contains("," + symptom.name + ",")) {
                oldSymptom = oldSymptom.replace("," + symptom.name + ",", ",");
            }

            // Drops a leading comma left after removal so the text never starts with a separator.
            if (oldSymptom.startsWith(",")) {
                oldSymptom = oldSymptom.substring(1, oldSymptom.length());
            }
            // setText runs afterTextChanged, which re-checks all chips against the new text.
            editText.setText(oldSymptom);
            editText.setSelection(oldSymptom.length());
        }

    }
}
