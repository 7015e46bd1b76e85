/*
 * Edits the honor entries held in the shared HonorViewActivity.hlb list. A ListView through
 * HonorEditAdapter shows one row per entry, and row actions call back here to change the name,
 * date, grade level or image, or to remove the entry. Every change sets the modified flag, which
 * shows the save button, and saving posts all entries at once. The grade level is picked in a
 * RecyclerView overlay that keeps the first visible item checked in gradeList and snaps to it;
 * confirming writes its level into the row stored in grade_index. Images go through PicSelHelper
 * cropping, are uploaded, and are stored for the row in image_index.
 */
package com.evtator.smartcampus.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PLog;
import com.evtator.inforelease.util.ResourceUploadHelper;
import com.evtator.inforelease.widget.PicSelHelper;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HonorEditActivity extends CustomTitleActivity {
    /**
     * Read from Intent extras in onCreate; honor is the title text, and honor_type (default 0) and
     * teacher_sid are sent with each save.
     */
    int honor_type;
    String honor;
    String teacher_sid;

    /**
     * True while there are unsaved changes; it drives the save button and the prompt on back.
     */
    boolean modified;
    /**
     * When set before saving, a successful save also finishes the activity.
     */
    boolean pending_back;
    /**
     * True while the grade picker overlay is shown; back closes it before anything else.
     */
    boolean edit_mode;

    /**
     * Entry index whose grade the picker edits, taken from the tapped row's tag.
     */
    int grade_index;
    /**
     * Entry index that receives the next uploaded image; it is set before the picker opens because
     * the result arrives later in onActivityResult.
     */
    int image_index;

    ListView lv_honor_edit;
    ImageButton ib_honor_add;
    RelativeLayout rl_shadow;
    PicSelHelper mPicSelHelper = null;

    RecyclerView m_rv_school;
    GradeListAdapter m_gla;
    GradeList gradeList;

    private int centerPosition_school; //滚动条中心对应的卡片位置。
    private LinearLayoutManager layoutManager_school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMoveBackEnable(false);

        honor_type = getIntent().getIntExtra("honor_type", 0);
        honor = getIntent().getStringExtra("honor");
        teacher_sid = getIntent().getStringExtra("teacher_sid");

        setContentView(R.layout.activity_honor_edit);
        initTitleBar(honor);
        setTitleNextBtnClickListener("保存",this::onSaveButtonClick);
        setTitleBackBtnClickListener(v -> onBackPressed());
        // Both flags start false, so the save button stays hidden until something changes.
        setModified(false);
        setPending_back(false);
        initView();
    }

    void onSaveButtonClick(View v){
        // Marks the save as leaving, so the screen closes once the server confirms.
        setPending_back(true);
        saveHonorList();
    }

    /**
     * Builds one form for all entries: name, level, fileId and date repeat once per entry in list
     * order, followed by a single type and sid pair; an empty list sends only type and sid.
     */
    List<NameValuePair> getParams(HonorListBean hlb){
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        for(HonorListDataBean hldb : hlb.datas){
            nvps.add(new BasicNameValuePair("name",hldb.name));
            nvps.add(new BasicNameValuePair("level",String.valueOf(hldb.level)));
            nvps.add(new BasicNameValuePair("fileId",hldb.fileId));
            // Keeps only the text before the first space, dropping any time part the stored date
            // carries.
            nvps.add(new BasicNameValuePair("date",hldb.date.split(" ")[0]));
        }
        nvps.add(new BasicNameValuePair("type", String.valueOf(honor_type)));
        nvps.add(new BasicNameValuePair("sid", teacher_sid));
        return nvps;
    }

    /**
     * Returns true as soon as any entry has an empty name, level 0 or an empty date; an image is
     * not required, and an empty list passes.
     */
    boolean invalidHonorItem(){
        for(HonorListDataBean hldb : HonorViewActivity.hlb.datas){
            if(hldb.name.isEmpty()){
                return true;
            }
            if(hldb.level == 0){
                return true;
            }
            if(hldb.date.isEmpty()){
                return true;
            }
        }
        return false;
    }

    void saveHonorList(){
        if(invalidHonorItem()){
            reportToast("名称，级别，时间不能为空！请检查输入项。");
        } else {
            // The request is sent only when every entry is complete. On success the result becomes
            // RESULT_OK and the save button hides; on error the message is toasted and the
            // modified flag stays set.
            Net.builder(SmartCampusUrlUtils.getHonorSave(), getParams(HonorViewActivity.hlb))
                    .setShouldCache(false)
                    .setJsonListener(result ->{
                        reportToast("保存成功");
                        setResult(RESULT_OK);
                        setModified(false);
                        if(isPending_back())
                            finish();
                    })
                    .setErrorListener(error -> reportToast(error))
                    .run();
        }
    }

    /**
     * Called after adds and removes so the row count matches the list again; in-place edits only
     * need update_honor_edit to rebind.
     */
    void init_honor_edit(){
        MatrixCursor mc = HonorViewActivity.hlb.getCursor();
        HonorEditAdapter ha = new HonorEditAdapter(this, mc);
        lv_honor_edit.setAdapter(ha);
    }

    /**
     * Rebinds the existing rows, which read their values from hlb.datas, without changing how many
     * rows there are.
     */
    void update_honor_edit(){
        HonorEditAdapter adapter = (HonorEditAdapter) lv_honor_edit.getAdapter();
        adapter.notifyDataSetChanged();
    }

    void initView() {
        mPicSelHelper = new PicSelHelper(this);
        mPicSelHelper.setCircleCrop(false);
        mPicSelHelper.setCutImageMaxSize(1920, 1920);
        lv_honor_edit = (ListView)findViewById(R.id.lv_honor_edit);
        ib_honor_add = (ImageButton) findViewById(R.id.ib_honor_add);
        ib_honor_add.setOnClickListener(this::onHonorAddButtonClick);
        rl_shadow = (RelativeLayout) findViewById(R.id.rl_shadow);

        m_rv_school = (RecyclerView) findViewById(R.id.rv_school);
        m_rv_school.setLayoutManager(new LinearLayoutManager(this));
        // The picker adapter and the scroll listener share gradeList, so the checked grade follows
        // the scroll.
        gradeList = new GradeList(this,0);
        m_gla = new GradeListAdapter(this,gradeList);
        m_rv_school.setAdapter(m_gla);
        setSchoolRecycleView();
        init_honor_edit();
    }

    /**
     * Also caches the layout manager, which the idle handler in setSchoolRecycleView uses to start
     * the snap, so that handler relies on onScrolled having run first.
     */
    private int getSchoolPosition() {
        layoutManager_school = (LinearLayoutManager) m_rv_school.getLayoutManager();
        return layoutManager_school.findFirstVisibleItemPosition();
    }

    /**
     * Smooth scroller that aligns its target item with the top of the list.
     */
    static class MySmoothScroller extends LinearSmoothScroller {

        public MySmoothScroller(Context context) {
            super(context);
        }

        /**
         * No direction vector is given. The target is always the first visible item, so its view
         * is already laid out and can be aligned directly.
         */
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return null;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return LinearSmoothScroller.SNAP_TO_START;
        }
    }

    private void setSchoolRecycleView() {
        LinearSmoothScroller smoothScroller = new MySmoothScroller(this);
        // Scrolling marks the first visible grade as checked; when the list comes to rest, that
        // grade is scrolled to the top so it is fully shown.
        m_rv_school.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                PLog.d("newState=%d", newState);
                /**
                 * SCROLL_STATE_IDLE 0不动
                 * SCROLL_STATE_DRAGGING 1正在被外部拖拽,一般为用户正在用手指滚动
                 * SCROLL_STATE_SETTLING 2自动滚动开始
                 *  */
                if(newState ==0){
                    // Runs when the state becomes idle, targeting the position remembered by the
                    // last onScrolled.
                    smoothScroller.setTargetPosition(centerPosition_school);
                    layoutManager_school.startSmoothScroll(smoothScroller);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: if item 4 is partly cut off at the top, it is still the first visible
                // item, so it is checked now and later snapped fully into view.
                centerPosition_school = getSchoolPosition();
                PLog.d("centerPosition_school=%d", centerPosition_school);
                gradeList.set_checked(centerPosition_school);
            }
        });
    }

    /**
     * Adds an entry through newData and rebuilds the adapter so the extra row appears; saving is
     * refused until its name, level and date are filled.
     */
    void onHonorAddButtonClick(View v){
        HonorViewActivity.hlb.newData();
        setModified(true);
        init_honor_edit();
    }

    void onGradeShowButtonClick(View v){
        // The tag is the row id that HonorEditAdapter put on the row view, used later as the index
        // into hlb.datas.
        grade_index = (int)v.getTag();
        setEdit_mode(true);
    }

    public void onGradeCancelButtonClick(View v){
        setEdit_mode(false);
    }

    /**
     * Closing the overlay restores the save button first, then the level of the checked grade is
     * written to the remembered row; an unchanged level leaves the modified flag as it was.
     */
    public void onGradeSubmitButtonClick(View v){
        setEdit_mode(false);
        GradeBean gb = gradeList.get_checked();
        setGradeText(grade_index, gb.level);
    }

    /**
     * Removal shifts later entries down, so the adapter is rebuilt from a new cursor to match.
     */
    void removeItem(int i){
        setModified(true);
        HonorViewActivity.hlb.datas.remove(i);
        init_honor_edit();
    }

    String getNameText(int index){
        return HonorViewActivity.hlb.datas.get(index).name;
    }

    /**
     * Only a different name counts as a change, so confirming the same text does not mark the
     * screen modified.
     */
    void setNameText(int index, String name){
        if(!HonorViewActivity.hlb.datas.get(index).name.equals(name)) {
            setModified(true);
            HonorViewActivity.hlb.datas.get(index).name = name;
            update_honor_edit();
        }
    }

    /**
     * Same rule as setNameText: an identical date leaves the modified flag untouched.
     */
    void setDateText(int index, String date){
        if(!HonorViewActivity.hlb.datas.get(index).date.equals(date)) {
            setModified(true);
            HonorViewActivity.hlb.datas.get(index).date = date;
            update_honor_edit();
        }
    }

    void setGradeText(int index, int level){
        if(HonorViewActivity.hlb.datas.get(index).level != level) {
            setModified(true);
            HonorViewActivity.hlb.datas.get(index).level = level;
            update_honor_edit();
        }
    }

    /**
     * Unlike the other setters, this always marks a change; imgUrl receives whatever the caller
     * passes, which sendMyImage makes a local file URL.
     */
    void setImageFile(int index, String fileId, String imgUrl){
        setModified(true);
        HonorViewActivity.hlb.datas.get(index).fileId = fileId;
        HonorViewActivity.hlb.datas.get(index).imgUrl = imgUrl;
        update_honor_edit();
    }

    /**
     * 在弹出选择照片的dialog的时候，这个函数会被赋值，传入的是准备修改图片的那个奖项的序号
     * @param index
     */
    void setImageIndex(int index){
        image_index = index;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PLog.d("onActivityResult requestCode:" + requestCode + ",resultCode:" + resultCode);

        // PicSelHelper gets the first turn at every result; when it reports the result handled,
        // nothing else runs.
        if(mPicSelHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        // A successful crop uploads the image at the helper's image path; a cancelled crop or a
        // null URI does nothing.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if(resultCode == RESULT_OK) {
                if(mPicSelHelper.getImageUri() != null) {
                    PLog.v("%s", mPicSelHelper.getImageUri().getPath());
                    sendMyImage(mPicSelHelper.getImageUri().getPath());
                }
            }
        }
    }

    private void sendMyImage(final String path) {
        ResourceUploadHelper.uploadProfileImage(this, path, 199, new ResourceUploadHelper.UploadListener() {
            @Override
            public void uploadSuccess(ArrayList<String> uploadIds,
                                      ArrayList<String> uploadUrls) {
                String fileId = uploadIds.get(0);
                String imgUrl = uploadUrls.get(0);
                // image_index was set by the row's camera tap before the picker opened.
                setImageFile(image_index, fileId, "file://" + path);
                hideProgressDialog();
            }

            @Override
            public void uploadFailed() {
                hideProgressDialog();
                reportToast("上传失败，请重试。");
            }
        });
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * The save button is shown exactly while modified is true, apart from the grade overlay, which
     * hides it.
     */
    public void setModified(boolean m) {
        if(m){
            setTitleNextBtnShow();
        } else {
            setTitleNextBtnHide();
        }
        modified = m;
    }

    public boolean isPending_back() {
        return pending_back;
    }

    public void setPending_back(boolean pending_back) {
        this.pending_back = pending_back;
    }

    public boolean isEdit_mode() {
        return edit_mode;
    }

    /**
     * The overlay hides the save button while a grade is being picked; leaving the picker shows it
     * again.
     */
    public void setEdit_mode(boolean em) {
        if(em){
            setTitleNextBtnHide();
            rl_shadow.setVisibility(View.VISIBLE);
        } else {
            setTitleNextBtnShow();
            rl_shadow.setVisibility(View.GONE);
        }
        edit_mode = em;
    }

    /**
     * Back first closes an open grade picker, then asks about unsaved changes, and leaves with
     * RESULT_CANCELED only when nothing changed.
     */
    @Override
    public void onBackPressed() {
        if(isEdit_mode()){
            setEdit_mode(false);
        } else if(isModified()){
            showDialog();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Saving from the dialog finishes only after the server confirms; failed validation or a
     * network error keeps the screen open. Discarding finishes with RESULT_OK.
     */
    void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(honor+"有变动，是否进行保存？");
        builder.setPositiveButton("立即保存",(dialog,btn)->{
            setPending_back(true);
            saveHonorList();
        });
        builder.setNegativeButton("不保存",(dialog,btn)->{
            setResult(RESULT_OK);
            finish();
        });
        builder.show();
    }
}
