/*
 * Lets the user add or edit one student honour record and save it to the server. The launching
 * intent supplies the mode, three option lists (category, level, grade), the student id and, when
 * modifying, the existing record. initView builds every field from these and, in modify mode,
 * fills them from the record. Each picker, dialog and upload writes its result straight into
 * mHonorBean, so the bean holds the pending edits. The title-bar save button validates the bean
 * and sends it in one request, returning RESULT_OK to the caller on success.
 */
package com.evtator.smartcampus.evaluation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ResourceUploadHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.PicSelHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.view.CommonInfoEditView;
import com.evtator.smartcampus.view.SlideDialog;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AddStudentHonorActivity extends CustomTitleActivity {

    private static String TAG = "AddStudentHonorActivity";

    /**
     * Intent extra keys a caller uses to launch this screen; TYPE carries ADD_TYPE or MODIFY_TYPE,
     * and HONOR_BEAN carries the record to edit in modify mode.
     */
    public static String TYPE = "Type";
    public static String TYPE_LIST = "Type_List";
    public static String LEVEL_LIST = "Level_List";
    public static String RANK_LIST = "Rank_List";
    public static String HONOR_BEAN = "honor_bean";
    public static String ADD_TYPE = "Add";

    public static String MODIFY_TYPE = "Modify";

    /**
     * Mode read from the TYPE extra; initView calls equals on it, so the launching intent must
     * supply it.
     */
    private String mType;

    private CommonInfoEditView nameView,typeView,levelView,rankView;
    /**
     * Bottom-sheet pickers whose confirm handlers use the same list-index mapping as
     * showSelectDialog; onBackPressed hides whichever one is visible before leaving the screen.
     */
    private CommonBottomSelectView bottomSelectView1, bottomSelectView2,bottomSelectView3;
    private ImageView certificateView;

    /**
     * Pending record: the pickers, the name dialog, the date dialog and the upload all write into
     * it, and saveHonour reads every field from it.
     */
    private StudentHonorBean mHonorBean;


    /**
     * Replaced in onCreate by the intent's serialized lists; these empty initial lists remain only
     * if getIntent() returns null.
     */
    private ArrayList<BaseTypeBean> honourTypeList = new ArrayList<>();
    private ArrayList<BaseTypeBean> honourLevelList = new ArrayList<>();
    private ArrayList<BaseTypeBean> honourRankList = new ArrayList<>();

    private PicSelHelper mPicSelHelper = null;

    /**
     * Owner of the honour, read from the "student_id" extra; it is 0 when absent and is sent
     * unchanged in the save URL.
     */
    private int studentId = 0;

    /**
     * Lets the name dialog's buttons and hideModifyDataDialog dismiss it; null until the name
     * dialog first opens.
     */
    private AlertDialog mModifyDataDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_student_honor_layout);
        // Extras must be read before initView, which needs mType and the three lists to label the
        // fields.
        if(getIntent() != null){
            mType = getIntent().getStringExtra(TYPE);
            honourTypeList = (ArrayList<BaseTypeBean>) getIntent().getSerializableExtra(TYPE_LIST);
            honourLevelList = (ArrayList<BaseTypeBean>) getIntent().getSerializableExtra(LEVEL_LIST);
            honourRankList = (ArrayList<BaseTypeBean>) getIntent().getSerializableExtra(RANK_LIST);
            studentId = getIntent().getIntExtra("student_id",0);
        }
        initView();
    }

    private void initView(){
        // Add mode starts from a new bean; modify mode edits the caller's bean, so its id travels
        // with the save request.
        if (mType.equals(ADD_TYPE)){
            initTitleBar("添加个人荣誉");
            mHonorBean = new StudentHonorBean();
        }else{
            initTitleBar("修改个人荣誉");
            mHonorBean = (StudentHonorBean) getIntent().getSerializableExtra(HONOR_BEAN);
        }
        setTitleNextBtnClickListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveHonour();
            }
        });

        nameView = findViewById(R.id.name_view);
        // Type 1 is used for the free-text name row and type 0 for the picker rows; tapping this
        // row opens the name dialog.
        nameView.setType(1, "奖项名称",
                new CommonInfoEditView.OnViewClickListener() {
                    @Override
                    public void onViewClickListener() {
                        onNameButtonClick();
                    }
                });
        if (mType.equals(MODIFY_TYPE)){
            nameView.setInfoData(mHonorBean.name);
        }

        typeView = findViewById(R.id.type_view);
        typeView.setType(0, "类别",
                new CommonInfoEditView.OnViewClickListener() {
                    @Override
                    public void onViewClickListener() {
                        showSelectDialog(1);
                    }
                });
        // The record stores only the category code, so its label is found by scanning the list for
        // a matching type. The last match wins, and an unmatched code leaves the row blank.
        if (mType.equals(MODIFY_TYPE)){
            String name = "";
            for (int i = 0;i < honourTypeList.size();i++){
                if (honourTypeList.get(i).type == mHonorBean.type){
                    name = honourTypeList.get(i).name;
                }
            }
            typeView.setInfoData(name);
        }

        levelView = findViewById(R.id.level_view);
        levelView.setType(0, "级别",
                new CommonInfoEditView.OnViewClickListener() {
                    @Override
                    public void onViewClickListener() {
                        showSelectDialog(2);
                    }
                });
        // Same code-to-label lookup as for category, matched on level.
        if (mType.equals(MODIFY_TYPE)){
            String name = "";
            for (int i = 0;i < honourLevelList.size();i++){
                if (honourLevelList.get(i).level == mHonorBean.level){
                    name = honourLevelList.get(i).name;
                }
            }
            levelView.setInfoData(name);
        }

        rankView = findViewById(R.id.rank_view);
        rankView.setType(0, "等级",
                new CommonInfoEditView.OnViewClickListener() {
                    @Override
                    public void onViewClickListener() {
                        showSelectDialog(3);
                    }
                });
        // Same code-to-label lookup, matched on rank.
        if (mType.equals(MODIFY_TYPE)){
            String name = "";
            for (int i = 0;i < honourRankList.size();i++){
                if (honourRankList.get(i).rank == mHonorBean.rank){
                    name = honourRankList.get(i).name;
                }
            }
            rankView.setInfoData(name);
        }


        // Certificate images are cropped without a circular mask, with a maximum size of 1080 by
        // 1080, before upload.
        mPicSelHelper = new PicSelHelper(this);
        mPicSelHelper.setCircleCrop(false);
        mPicSelHelper.setCutImageMaxSize(1080, 1080);

        final CommonInfoEditView timeView = findViewById(R.id.time_view);
        timeView.setType(0, "获奖时间",
                new CommonInfoEditView.OnViewClickListener() {
                    @Override
                    public void onViewClickListener() {
                        showMonthSelectDialog(AddStudentHonorActivity.this, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                String dateText = String.format("%04d-%02d-%02d", year, (month+1), day); // month从0开始编号，因此1月的值应该是0；
                                // The date is stored as the same yyyy-MM-dd text shown in the row;
                                // for example, month index 0 and day 5 give "-01-05" after the
                                // year.
                                mHonorBean.honourDate = dateText;
                                timeView.setInfoData(dateText);
                            }
                        });
                    }
                });
        if (mType.equals(MODIFY_TYPE)){
            timeView.setInfoData(mHonorBean.honourDate);
        }

        bottomSelectView1 = findViewById(R.id.bottom_select_view1);
        bottomSelectView2 = findViewById(R.id.bottom_select_view2);
        bottomSelectView3 = findViewById(R.id.bottom_select_view3);
        // Confirm receives an index into the displayed list; the empty-list check stops get(index)
        // from throwing when no options were configured.
        bottomSelectView1.setOnViewClickListener(new CommonBottomSelectView.OnViewClickListener() {
            @Override
            public void onConfirmListener(int index) {
                if(honourTypeList.size() == 0){
                    ToastUtils.showShortToast("未配置类别数据");
                }else{
                    typeView.setInfoData(honourTypeList.get(index).name);
                    mHonorBean.type = honourTypeList.get(index).type;
                }
            }

            @Override
            public void onCancelListener() {

            }
        });

        bottomSelectView2.setOnViewClickListener(new CommonBottomSelectView.OnViewClickListener() {
            @Override
            public void onConfirmListener(int index) {
                if(honourLevelList.size() == 0){
                    ToastUtils.showShortToast("未配置级别数据");
                }else {
                    levelView.setInfoData(honourLevelList.get(index).name);
                    mHonorBean.level = honourLevelList.get(index).level;
                }
            }

            @Override
            public void onCancelListener() {

            }
        });

        bottomSelectView3.setOnViewClickListener(new CommonBottomSelectView.OnViewClickListener() {
            @Override
            public void onConfirmListener(int index) {
                if(honourRankList.size() == 0){
                    ToastUtils.showShortToast("未配置等级数据");
                }else {
                    rankView.setInfoData(honourRankList.get(index).name);
                    mHonorBean.rank = honourRankList.get(index).rank;
                }
            }

            @Override
            public void onCancelListener() {

            }
        });

        certificateView = findViewById(R.id.img_view);
        certificateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCameraButtonClick();
            }
        });
        // The stored certificate is previewed from its URL; a null or empty URL keeps the layout's
        // default image.
        if (mType.equals(MODIFY_TYPE)) {
            if (mHonorBean.imgUrl != null && !mHonorBean.imgUrl.isEmpty()) {
                Glide.with(this).load(mHonorBean.imgUrl)
                        .placeholder(com.evtator.smartband.R.drawable.default_pic)
                        .into(certificateView);
            }
        }

    }

    /**
     * Builds a picker from the names of list 1 (category), 2 (level) or 3 (grade), kept in list
     * order. The index the dialog returns therefore maps straight back to the same list entry,
     * whose code and label are copied into the bean and the row. An empty list gives an empty
     * picker, and confirming it shows a toast instead of calling get.
     */
    private void showSelectDialog(final int type){
        List<String> dataList = new ArrayList<>();
        if (type == 1){
            for (int i = 0;i < honourTypeList.size();i++){
                dataList.add(honourTypeList.get(i).name);
            }
        }else if(type == 2){
            for (int i = 0;i < honourLevelList.size();i++){
                dataList.add(honourLevelList.get(i).name);
            }
        }else if(type == 3){
            for (int i = 0;i < honourRankList.size();i++){
                dataList.add(honourRankList.get(i).name);
            }
        }

        SlideDialog mSlideDialog = new SlideDialog(this, dataList, false, false);
        mSlideDialog.setOnSelectClickListener(new SlideDialog.OnSelectListener() {
            @Override
            public void onAgree(String buttonName, int index) {
                Log.e("run",buttonName+"---"+index);
                if(type == 1){
                    if(honourTypeList.size() == 0){
                        ToastUtils.showShortToast("未配置类别数据");
                    }else{
                        typeView.setInfoData(honourTypeList.get(index).name);
                        mHonorBean.type = honourTypeList.get(index).type;
                    }
                }else if(type == 2){
                    if(honourLevelList.size() == 0){
                        ToastUtils.showShortToast("未配置级别数据");
                    }else {
                        levelView.setInfoData(honourLevelList.get(index).name);
                        mHonorBean.level = honourLevelList.get(index).level;
                    }
                }else if(type == 3){
                    if(honourRankList.size() == 0){
                        ToastUtils.showShortToast("未配置等级数据");
                    }else {
                        rankView.setInfoData(honourRankList.get(index).name);
                        mHonorBean.rank = honourRankList.get(index).rank;
                    }
                }

            }

            @Override
            public void onCancel() {

            }
        });
        mSlideDialog.show();
    }

    /**
     * A null temp file is reported through reportFilePermissonToast instead of opening the picker.
     * Otherwise a timestamped name gives each capture its own file before the add-picture dialog
     * opens.
     */
    private void onCameraButtonClick() {
        if (mPicSelHelper.getTempFile() == null) {
            reportFilePermissonToast();
        } else {
            String name = "temp_" + System.currentTimeMillis() + ".png";
            mPicSelHelper.setTempFileName(name);
            mPicSelHelper.setTempDestPath();
            mPicSelHelper.showAddPicDialog();
        }
    }
    /**
     * Checks name, then category, level and grade, stopping at the first failure with a toast; a
     * negative code counts as not selected. The record id, student id, codes, uploaded file id and
     * date are then passed to SmartCampusUrlUtils to build the request, which is fetched through
     * Net.getJson. The progress dialog is hidden on both outcomes; on success the screen returns
     * RESULT_OK and closes.
     */
    private void saveHonour(){
        if(mHonorBean == null){
            ToastUtils.showShortToast("数据异常");
            return;
        }

        if(mHonorBean.name == null || mHonorBean.name.isEmpty()){
            ToastUtils.showShortToast("请输入奖项名称");
            return;
        }
        if(mHonorBean.type <0){
            ToastUtils.showShortToast("请输入类别");
            return;
        }
        if(mHonorBean.level <0){
            ToastUtils.showShortToast("请输入级别");
            return;
        }
        if(mHonorBean.rank <0){
            ToastUtils.showShortToast("请输入等级");
            return;
        }

        Log.e(TAG,"mHonorBean=  \n id="+ mHonorBean.id + " \n name="+ mHonorBean.name + " \n type="+ mHonorBean.type
                + " \n rank="+ mHonorBean.rank + " \n level="+ mHonorBean.level + " \n sid="+ studentId
                + " \n fileId="+ mHonorBean.fileId + " \n honourDate="+ mHonorBean.honourDate);

        showProgressDialog();
        String url = SmartCampusUrlUtils.getSaveHonourRankUrl(mHonorBean.id,studentId,
                mHonorBean.name,mHonorBean.type,mHonorBean.level,mHonorBean.rank,mHonorBean.fileId,mHonorBean.honourDate);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                ToastUtils.showShortToast("保存成功");
                setResult(RESULT_OK);
                AddStudentHonorActivity.this.finish();
            }

            @Override
            public void onError(String errorInfo) {
                ToastUtils.showLongToast(errorInfo);
                hideProgressDialog();
            }
        });
    }

    /**
     * The null check covers the case where the name dialog was never created.
     */
    private void hideModifyDataDialog() {
        if (mModifyDataDialog != null) {
            if (mModifyDataDialog.isShowing()) {
                mModifyDataDialog.dismiss();
            }
        }
    }
    /**
     * Opens an edit dialog prefilled with the current name, with the cursor at its end, limited to
     * 60 characters. Blank or whitespace-only input is rejected with a toast. Otherwise the text
     * is stored untrimmed in the bean and shown in the name row.
     */
    private void onNameButtonClick() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(com.evtator.smartband.R.layout.dialog_modify_data, null);
        EditText text = (EditText) layout.findViewById(com.evtator.smartband.R.id.edit);
        if (mHonorBean != null) {
            if(mHonorBean.name != null && !mHonorBean.name.isEmpty()) {
                text.setText(mHonorBean.name);
                text.setSelection(mHonorBean.name.length());
            }
        }
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        dialogBuilder.setView(layout);
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                EditText name = layout.findViewById(com.evtator.smartband.R.id.edit);
                String input = name.getText().toString();
                if (input == null || input.trim().isEmpty()) {
                    ToastUtils.showShortToast("输入内容不能为空！");
                } else {
                    nameView.setInfoData(input);
                    mHonorBean.name = input;
                    hideModifyDataDialog();
                }
            }
        });
        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                hideModifyDataDialog();
            }
        });

        // Kept in the field so the button handlers can dismiss it; touching outside the dialog
        // does not close it.
        mModifyDataDialog = dialogBuilder.create();
        mModifyDataDialog.setCanceledOnTouchOutside(false);
        mModifyDataDialog.show();
    }


    /**
     * Shows a date picker with the calendar view hidden, opening on today and capped at the
     * current moment, so the award date can only be today or earlier. Confirm passes the picker's
     * year, zero-based month and day to listener in the form onDateSet expects; cancel just closes
     * the dialog.
     */
    public void showMonthSelectDialog(Context context,final DatePickerDialog.OnDateSetListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialog = LayoutInflater.from(context).inflate(com.evtator.smartband.R.layout.date_alert_dialog,null);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(com.evtator.smartband.R.id.date_picker);
        datePicker.setCalendarViewShown(false);
        datePicker.setMaxDate(new Date().getTime());
        final Calendar calendar = Calendar.getInstance();
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                null);
        builder.setView(dialog);
        builder.setTitle("");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PicSelHelper handles its own request codes first; anything it consumes returns early and
        // skips super.
        if (mPicSelHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Request code 1 returns the chosen paths under "img_data"; only the first is
            // previewed, and nothing is uploaded on this path.
            if (requestCode == 1) {
                if (data != null) {
                    ArrayList<String> listSelect = data.getStringArrayListExtra("img_data");
                    if (null != listSelect) {
                        if (listSelect.size() > 0) {
                            String path = listSelect.get(0);
                            Glide.with(this).load(path)
                                    .placeholder(com.evtator.smartband.R.drawable.default_pic)
                                    .into(certificateView);
                        }
                    }
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // After a crop, the file is previewed and uploaded; its path comes from the
                // helper's saved URI, not from data.
                if (mPicSelHelper.getImageUri() != null) {
                    Glide.with(this).load(mPicSelHelper.getImageUri())
                            .placeholder(com.evtator.smartband.R.drawable.default_pic)
                            .into(certificateView);
                    sendMyImage(mPicSelHelper.getImageUri().getPath());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the cropped image behind a progress dialog that stays up until the callback. On
     * success the first returned id is parsed into fileId, which saveHonour later sends. A failed
     * upload leaves fileId unchanged and asks the user to retry.
     */
    private void sendMyImage(String path) {
        showProgressDialog();
        ResourceUploadHelper.uploadProfileImage(this, path,199,  new ResourceUploadHelper.UploadListener() {

            @Override
            public void uploadSuccess(ArrayList<String> pics, ArrayList<String> videos) {
                // Expects at least one returned picture; Integer.valueOf throws
                // NumberFormatException if the id is not decimal text.
                String fileid = pics.get(0);
                mHonorBean.fileId = Integer.valueOf(fileid);
                hideProgressDialog();
            }

            @Override
            public void uploadFailed() {
                hideProgressDialog();
                reportToast("上传失败，请重试。");
            }
        });
    }

    /**
     * Each back press first closes a visible bottom picker, checked in the order 1, 2, 3, and
     * leaves the screen only when none is showing.
     */
    @Override
    public void onBackPressed() {
        if(bottomSelectView1.getVisibility() == View.VISIBLE){
            bottomSelectView1.setVisibility(View.GONE);
        }else if(bottomSelectView2.getVisibility() == View.VISIBLE){
            bottomSelectView2.setVisibility(View.GONE);
        }else if(bottomSelectView3.getVisibility() == View.VISIBLE){
            bottomSelectView3.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }
}
