/*
 * Shows the guardian list for one student and lets the user add, edit or delete guardian entries.
 * onCreate reads the selected student index, builds the swipe-enabled list and calls initData,
 * which clears mDatas and refills it from FamilyAffectionViewModel.getFamilyInfoList after giving
 * each entry a local portrait path. Row taps open FamilyAffectionAddActivity in edit mode (request
 * 103), the title add button opens it empty (request 102), and a swipe delete asks for
 * confirmation before calling delRelation. mDatas is shared with the adapter, and each change to
 * it is followed by updateData to redraw the list.
 */
package com.evtator.smartcampus.mainui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.evtator.edurelease.R;
import com.evtator.edurelease.wxapi.WXEntryActivity;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.FileUtil;
import com.evtator.inforelease.widget.CallAlertDialog;
import com.evtator.inforelease.widget.SwipeMenu;
import com.evtator.inforelease.widget.SwipeMenuCreator;
import com.evtator.inforelease.widget.SwipeMenuItem;
import com.evtator.inforelease.widget.SwipeMenuListView;
import com.evtator.inforelease.widget.swipemenulistview.SwipeMenuPullToRefreshListView;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.setting.FamilyAffectionAdapter;
import com.evtator.smartcampus.communicine.setting.FamilyAffectionAddActivity;
import com.evtator.smartcampus.communicine.setting.FamilyAffectionBean;
import com.evtator.smartcampus.communicine.setting.FamilyAffectionHelper;
import com.evtator.smartcampus.communicine.setting.FamilyAffectionViewModel;
import com.evtator.smartcampus.communicine.setting.FamilyBaseActivity;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.io.File;
import java.util.ArrayList;

public class RelationMainActivity extends FamilyBaseActivity{
    /**
     * Mutated in place with clear, addAll and remove and never reassigned; each change is followed
     * by updateData.
     */
    private ArrayList<FamilyAffectionBean> mDatas = new ArrayList<FamilyAffectionBean>();
    SwipeMenuPullToRefreshListView mListView;
    FamilyAffectionAdapter mAdapter = null;
    /**
     * Index into SmartCampusApplication.mStudentDatas of the student being managed, read from the
     * launching intent; stays -1 when none was passed.
     */
    private int mSelIndex = -1;
    private boolean isMiniProgram = false;
    /**
     * Row last opened for editing; the result handler for request 103 uses it to patch that row.
     */
    private int mPosition = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_familyaffection);
        initTitleBar("监护人关系");

        setTitleRightImageBtn1(R.drawable.tma_icon_help, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RelationMainActivity.this,GuardianHelpActivity.class);
                intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA,mSelIndex);
                startActivity(intent);
            }
        });

        setTitleNextImageBtnClickListener(com.evtator.smartband.R.drawable.ic_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFamilyAffectionAddActivity();
            }
        });
        if(getIntent() != null){
            mSelIndex = getIntent().getIntExtra(RelationshipActivity.SEL_INDEX_EXTRA,-1);
        }
        // initView runs before initData so that mAdapter already exists when the fetched rows call
        // updateData.
        initView();
        initData(0);
    }
    //编辑界面
    private void startFamilyModifyActivity(int position) {
        // Stored before the bounds checks; the result handler re-checks it against mDatas before
        // using it.
        mPosition = position;
        if(mDatas.size() == 0){
            return;
        }
        if(position < 0 || position >= mDatas.size()){
            return;
        }
        // The phone numbers of all listed guardians go to the edit screen as phoneList.
        ArrayList<String> phoneList = new ArrayList<String>();
        for(int i=0;i<mDatas.size();i++){
            phoneList.add(mDatas.get(i).phone);
        }
        FamilyAffectionBean bean = mDatas.get(position);
        Intent intent = new Intent(this,FamilyAffectionAddActivity.class);
        intent.putExtra("student_id",mStudentId);
        intent.putExtra("is_relation",true);
        intent.putExtra("FamilyAffectionAddBean", bean);
        intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA, mSelIndex);
        intent.putStringArrayListExtra("phoneList",phoneList);
        // Request code 103 marks an edit; onActivityResult patches the row at mPosition instead of
        // reloading the list.
        startActivityForResult(intent, 103);
    }
    //添加界面
    private void startFamilyAffectionAddActivity() {
        ArrayList<String> phoneList = new ArrayList<String>();
        if(mDatas != null){
            for(int i=0;i<mDatas.size();i++){
                phoneList.add(mDatas.get(i).phone);
            }
        }
        // A new entry starts with teacher_visible = 1 and no other fields set.
        FamilyAffectionBean bean = new FamilyAffectionBean();
        bean.teacher_visible = 1;
        Intent intent = new Intent(this,FamilyAffectionAddActivity.class);
        intent.putExtra("student_id",mStudentId);
        intent.putExtra("is_relation",true);
        intent.putExtra("FamilyAffectionAddBean", bean);
        intent.putExtra(RelationshipActivity.SEL_INDEX_EXTRA, mSelIndex);
        intent.putStringArrayListExtra("phoneList",phoneList);
        // Request code 102 marks an add; its result triggers a full reload.
        startActivityForResult(intent, 102);
    }

    private void initData(final int type){
        // Clearing and redrawing first leaves the list empty on screen until the asynchronous
        // fetch delivers rows.
        mDatas.clear();
        updateData();
        FamilyAffectionViewModel.getFamilyInfoList(RelationMainActivity.this,mStudentId,new FamilyAffectionViewModel.Callback() {
            @Override
            public void callback(Object obj) {
                // The callback result is cast to a list of FamilyAffectionBean; each entry gets
                // portraitFileUrl set to the relation folder plus its userId, e.g. userId 57 gives
                // <sdPath>/relation/57.jpg.
                ArrayList<FamilyAffectionBean> listBeans = (ArrayList<FamilyAffectionBean>)obj;
                for(int i=0; i<listBeans.size(); i++){
                    String sdPath = FileUtil.getSDPath();
                    File dir = new File(sdPath + "/relation");
                    // mkdir creates only the final relation directory, so the SD path itself must
                    // already exist.
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    listBeans.get(i).portraitFileUrl = dir.getAbsolutePath() + "/" + listBeans.get(i).userId + ".jpg";
                }
                // Fetched rows are appended after the earlier clear, then the adapter is told to
                // redraw.
                mDatas.addAll(listBeans);
                updateData();
            }
        });
    }

    /**
     * Opens WXEntryActivity with the selected student's class name, group id and school; returns
     * without doing anything when the student list is missing or mSelIndex is outside it.
     */
    private void share(){
        if(SmartCampusApplication.mStudentDatas == null){
            return;
        }
        if(mSelIndex < 0 || mSelIndex >= SmartCampusApplication.mStudentDatas.size()){
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, WXEntryActivity.class);
        StudentBean student = SmartCampusApplication.mStudentDatas.get(mSelIndex);
        if(student != null){
            intent.putExtra("share_classname", student.getClassName());
            intent.putExtra("share_groupId", String.valueOf(student.groupId));
            intent.putExtra("share_schoolname", student.school);
        }
        startActivity(intent);
    }

    private void initListView(){
        // The adapter is flagged as the relation variant and given this activity.
        mAdapter = new FamilyAffectionAdapter(this,mDatas,false);
        mAdapter.isRelaton = true;
        mAdapter.mActivity = this;
        // Pull-to-refresh is disabled; the wrapper is used for its swipe-menu list view.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.getRefreshableView().setSwipeDirection(1);
        mListView.getRefreshableView().setAdapter(mAdapter);
        // Each row gets one swipe menu item, a 90dp-wide delete button with white 18-size text.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(RelationMainActivity.this,90));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The click position is shifted down by one before indexing mDatas, so position 3
                // opens mDatas.get(2) and position 0 maps to -1, which startFamilyModifyActivity
                // rejects.
                startFamilyModifyActivity(arg2-1);
            }
        });

        mListView.getRefreshableView().setMenuCreator(creator);
        mListView.getRefreshableView().setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The open swipe menu is closed before the confirmation dialog appears; the swipe
                // position is passed on unchanged.
                mListView.getRefreshableView().smoothCloseMenu();
                showDeleteConfirmDialog(position);
                return false;

            }
        });
    }

    /**
     * Deletes on the server first and removes the row locally only in the success callback, using
     * the position captured when the dialog was confirmed.
     */
    private void deleteFamilyAffection(final int position){
        if(position < 0 || position >= mDatas.size()){
            return;
        }
        FamilyAffectionBean bean = mDatas.get(position);
        if(bean == null){
            return;
        }
        FamilyAffectionViewModel.delRelation(RelationMainActivity.this, bean.sid, bean.phone,new FamilyAffectionViewModel.Callback() {
            @Override
            public void callback(Object obj) {
                mDatas.remove(position);
                updateData();
            }
        });
    }

    private void showDeleteConfirmDialog(final int position) {
        if(mDatas == null || mDatas.size() == 0){
            return;
        }
        if(position<0 || position>mDatas.size()-1){
            return;
        }
        FamilyAffectionBean bean = mDatas.get(position);
        // When FamilyAffectionHelper.isUserSelf accepts the row's phone, only a toast is shown and
        // nothing is deleted.
        if(FamilyAffectionHelper.isUserSelf(bean.phone)){
            this.reportToast("当前账号监护人关系不可删除");
            return;
        }
        // The dialog title names the relation being removed; only the confirm button proceeds to
        // deleteFamilyAffection.
        CallAlertDialog.showCallAlertDialog(this,
                "确认删除"+bean.relation, "确认", true, true, null,new CallAlertDialog.CallAlertDialogListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        dialog.dismiss();
                        deleteFamilyAffection(position);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an add, both branches show a progress dialog and reload the whole list one second
        // later; the branch without the refresh flag also sets isMiniProgram.
        if(requestCode == 102){
            // A null result intent leaves the list as it is.
            if(data != null){
                if(data.getBooleanExtra("refresh",false)) {
                    showProgressDialog();
                    //1s后刷新数据
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            initData(1);
                        }
                    }, 1000);
                }else{
                    isMiniProgram = true;
                    showProgressDialog();
                    //1s后刷新数据
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            initData(1);
                        }
                    }, 1000);
                }
            }
        }else if(requestCode == 103){
            if(data != null){
                if(data.getBooleanExtra("refresh",false)) {
                    // After an edit, the row is patched in place one second later rather than
                    // refetched: its portraitUrl is rebuilt from its userId and its relation is
                    // taken from the result's relation extra.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            // Guards against mPosition being -1 or the list having shrunk since
                            // the edit began.
                            if(mPosition >= 0 && mDatas.size() > mPosition){
                                mDatas.get(mPosition).portraitUrl = SmartCampusUrlUtils.getRelationImageUrl(String.valueOf(mDatas.get(mPosition).userId),0);
                                mDatas.get(mPosition).relation = data.getStringExtra("relation");
                            }
                            updateData();
                            // When the edited row is the first one, the application-wide
                            // authenobjData portrait URL is also rebuilt from its own userId.
                            if(mPosition == 0){
                                SmartCampusApplication.authenobjData.portraitUrl = SmartCampusUrlUtils.getRelationImageUrl(String.valueOf(SmartCampusApplication.authenobjData.userId),0);
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * Does nothing while mAdapter is still null, e.g. if called before initListView.
     */
    private void updateData(){
        if (mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initView(){
        setTouchUnDealView(findViewById(com.example.tpns.R.id.content));
        mListView = (SwipeMenuPullToRefreshListView) findViewById(R.id.listview);
        initListView();
    }
}
