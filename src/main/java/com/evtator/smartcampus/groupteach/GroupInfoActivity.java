/*
 * Screen for creating or editing one student group. It splits the class roster into current
 * members and candidates, lets the teacher move students between two lists and pick exactly one
 * leader, then posts the result to the server. Candidates stay sorted by surname initial, and
 * letters plus alphaIndexer map each initial to its first row so the QuickAlphaBar can jump there;
 * every move between the lists must patch both structures in step. On Android 5.0 and up the
 * screen also advertises and scans over BLE, and a nearby device whose MAC is listed for a
 * candidate adds that student. The outcome goes back through setResult with a refresh flag.
 */
package com.evtator.smartcampus.groupteach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.HttpClientDownloader;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.plan.create.velloyExpand.CookieJsonRequest;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.HexUtil;
import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.ble.BleBroadcastManager;
import com.evtator.smartcampus.ble.BleDevice;
import com.evtator.smartcampus.ble.BleLog;
import com.evtator.smartcampus.ble.BleScanCallback;
import com.evtator.smartcampus.ble.BleScanRuleConfig;
import com.evtator.smartcampus.communicine.GlobalMessageData;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.widgets.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoActivity extends BaseActivity implements BleScanCallback {

    private static String TAG = "GroupInfoActivity";

    /**
     * Full roster passed in the intent; only initData reads it, to build the candidate list.
     */
    private ArrayList<StudentBean> mStudentDataList = new ArrayList<StudentBean>();
    /**
     * Candidates not yet in the group, sorted by firstNameLetter; backs addGroupMemberAdapter, so
     * row positions here are what alphaIndexer and the adapter callbacks refer to.
     */
    private ArrayList<GroupManageMemberBean> mSelectStudentDataList = new ArrayList<GroupManageMemberBean>();

    private ListView memberAddListView,teamMemberListView;
    private EditText mEditviewGroupName;
    private QuickAlphaBar fastAlphaBar;

    private GroupManageInfoBean mGroupInfoBean;
    private GroupMemberListAdapter teamMemberAdapter;
    private AddGroupMemberListAdapter addGroupMemberAdapter;

    private Context mContext;
    /**
     * Maps an upper-case initial to the row in mSelectStudentDataList where that initial starts.
     */
    private HashMap<String, Integer> alphaIndexer;
    private boolean isBleStart;

    private int mGroupId;

    /**
     * Flags for A..Z (index = char - 65), set only while building letters in initView.
     */
    boolean[] haseachletter = new boolean[26];
    /**
     * Initials currently present among candidates, kept in ascending order; updateAlphaBar relies
     * on that order when inserting.
     */
    ArrayList<String> letters = new ArrayList<String>();

    /**
     * Set in onDestroy so scan results arriving afterwards are ignored.
     */
    private boolean isDestroy = false;
    private int mGroupType = 0;
    private int mClassId = 0;

    /**
     * sids of the members the group had when opened; initData uses it to leave them out of the
     * candidates.
     */
    private List<Integer> sidList = new ArrayList<Integer>();
    /**
     * Counts BLE starts and is mirrored into GlobalUtil; reset to 0 on create and on destroy.
     */
    private int startBleTag = 0;
    private Timer mBleStartTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();

        //获取学生名单信息
        mStudentDataList = (ArrayList<StudentBean>) bundle.getSerializable("studentbeanlist");
        //获取分组信息
        mGroupInfoBean = (GroupManageInfoBean)bundle.getSerializable("groupinfobean");

        //获取分组ID
        mGroupId = bundle.getInt("groupid");
        mGroupType = bundle.getInt("groupType");
        mClassId = bundle.getInt("classId");
        Log.e("run", "mGroupId==" + mGroupId + "     mGroupType==" + mGroupType+"     mClassId=="+mClassId);

        // No group bean means a new group; id -1 later becomes an empty group id in the commit
        // request.
        if(mGroupInfoBean == null)//新建分组
        {
            mGroupInfoBean = new GroupManageInfoBean();
            mGroupInfoBean.id = -1;
            mGroupInfoBean.name = null;
            mGroupInfoBean.memberBeans = new ArrayList<>();
        }
        // Built before initData, which filters on it.
        for(int i=0;i<mGroupInfoBean.memberBeans.size();i++){
            sidList.add(mGroupInfoBean.memberBeans.get(i).sid);
        }
        startBleTag = 0;
        GlobalUtil.instance().setStartBleTag(0);

        // initData must run before initView, since initView derives the letter index from the
        // candidates it builds.
        initData();

        //设置当前Activity界面布局
        setContentView(R.layout.activity_group_info);
        initView();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            BleBroadcastManager.getInstance().setContext(this);
            BleBroadcastManager.getInstance().checkPermissions(true);
            if(!isBleStart){
                // Runs startBle once, 2000 ms later, on the Timer's background thread.
                mBleStartTimer = new Timer();
                mBleStartTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        startBle();
                        startBleTag++;
                        GlobalUtil.instance().setStartBleTag(startBleTag);
                    }
                }, 2000);
            }
        }//android5.0以上 使用ble扫描
    }

    @Override
    public void onBackPressed() {
        // Finishes with RESULT_CANCELED and refresh=false, the same result the back icon sets, so
        // the caller does not reload.
        hideProgressDialog();
        Intent intent = new Intent();
        intent.putExtra("refresh",false);
        setResult(Activity.RESULT_CANCELED, intent);
        GroupInfoActivity.this.finish();
        overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left,com.evtator.smartband.R.animator.slide_out_right);
    }

    @Override
    public void onDestroy(){
        // Clears the shared start counter, flags the screen destroyed so onLeScan drops late
        // results, and cancels a still-pending delayed start before stopping BLE.
        GlobalUtil.instance().setStartBleTag(0);
        isDestroy = true;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if(mBleStartTimer != null)
                mBleStartTimer.cancel();
            if(isBleStart)
                stopBle();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop(){
        // Scanning and advertising stop whenever the screen is hidden; onResume starts them again.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if(isBleStart)
                stopBle();
        }
        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if(!isBleStart) {
                startBle();
                startBleTag++;
                GlobalUtil.instance().setStartBleTag(startBleTag);
            }
        }
    }

    /**
     * Turns each roster student into a member bean, copying the first team entry's id, name and
     * role (teamsid -1 when the student has none), and keeps only those whose sid is not already
     * in the group. Example: roster sids 5, 7, 9 with group sids [7] gives candidates 5 and 9. A
     * null roster leaves the list empty.
     */
    private void initData() {
        if (mStudentDataList == null)
            return;
        for (int i = 0;i<mStudentDataList.size();i++) {
            GroupManageMemberBean itemBean = new GroupManageMemberBean();
            itemBean.sid = mStudentDataList.get(i).sid;
            itemBean.studentName = mStudentDataList.get(i).empName;
            if(mStudentDataList.get(i).teamList == null || mStudentDataList.get(i).teamList.size() == 0){
                itemBean.teamsid = -1;
            }else{
                itemBean.teamsid = mStudentDataList.get(i).teamList.get(0).id;
                itemBean.teamname = mStudentDataList.get(i).teamList.get(0).name;
                itemBean.role = mStudentDataList.get(i).teamList.get(0).role;
            }
            itemBean.macs = mStudentDataList.get(i).macs;


            if(!sidList.contains(itemBean.sid))
                mSelectStudentDataList.add(itemBean);
        }


    }

    /**
     * 初始化当前View界面
     */
    private void initView() {
        // mBackListener is inherited; the back icon finishes with a cancelled, no-refresh result.
        mBackListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("refresh",false);
                setResult(Activity.RESULT_CANCELED, intent);
                GroupInfoActivity.this.finish();
                overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left,com.evtator.smartband.R.animator.slide_out_right);
            }
        };
        ImageView back = (ImageView) findViewById(R.id.img_groupinfo_back);
        back.setOnClickListener(mBackListener);

        TextView finish = (TextView)findViewById(R.id.group_info_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: a non-empty name, at least one member, and at least one member
                // with role 1 (leader); each failure shows a toast and sends nothing.
                if(mEditviewGroupName.getText().toString() == null || mEditviewGroupName.getText().toString().length() <= 0){
                    showToast("请添加组名");
                    return;
                }
                if(mGroupInfoBean.memberBeans.size() == 0){
                    showToast("请添加成员");
                    return;
                }else {
                    boolean isSpecified= false;
                    for (int i = 0;i < mGroupInfoBean.memberBeans.size();i++){
                        if (mGroupInfoBean.memberBeans.get(i).role == 1){
                            isSpecified = true;
                        }
                    }

                    if(!isSpecified){
                        showToast("请指定组长");
                        return;
                    }
                }
                showProgressDialog();

                String groupname = null;
                groupname = mEditviewGroupName.getText().toString();
                String encodeString = null;
                try {
                    // The name travels in the request URL, so it is UTF-8 URL-encoded; if that
                    // throws, the raw text is sent instead.
                    encodeString = URLEncoder.encode(groupname, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if(encodeString == null)
                    encodeString = groupname;
                mGroupInfoBean.name = encodeString;
                // Parallel arrays in memberBeans order: sidarray[i] and rolearray[i] describe the
                // same student.
                int[] sidarray = new int[mGroupInfoBean.memberBeans.size()];
                int[] rolearray = new int[mGroupInfoBean.memberBeans.size()];
                for(int i =0;i<sidarray.length;i++){
                    sidarray[i] = mGroupInfoBean.memberBeans.get(i).sid;
                    rolearray[i] = mGroupInfoBean.memberBeans.get(i).role;
                }
                // A new group (id -1) sends an empty group id.
                String gid = mGroupInfoBean.id == -1 ? "" : ""+mGroupInfoBean.id;
                CommitGroupInfoData(gid,""+mGroupId,mGroupInfoBean.name,sidarray,rolearray);
            }
        });

        mEditviewGroupName = (EditText) findViewById(R.id.groupname);
        teamMemberListView = (ListView) findViewById(R.id.groupmemberlistview);

        // For an existing group the name is prefilled and focus moves to the finish button instead
        // of the text field.
        if(mGroupInfoBean.name != null) {
            mEditviewGroupName.setText(mGroupInfoBean.name);
            finish.setFocusable(true);
            finish.setFocusableInTouchMode(true);
            finish.requestFocus();
            finish.requestFocusFromTouch();
        }

        teamMemberAdapter = new GroupMemberListAdapter(this,mGroupInfoBean.memberBeans);
        teamMemberListView.setAdapter(teamMemberAdapter);
        teamMemberAdapter.setOnClickListener(new GroupMemberListAdapter.onGroupMemberClickListener()
        {
            @Override
            public void onDeleteClick(View v, int position) {
                // Moves the member back to the candidates: role reset to 0, initial recomputed,
                // list re-sorted, then the index is patched with deloradd 1 (a row added to the
                // candidates). firstNameLetter must be non-empty here, since charAt(0) is read.
                GroupManageMemberBean delGroupMemberBean = mGroupInfoBean.memberBeans.get(position);
                mGroupInfoBean.memberBeans.remove(position);

                delGroupMemberBean.firstNameLetter = PinyinUtils.getSurnameFirstLetter(delGroupMemberBean.studentName);
                delGroupMemberBean.role = 0;
                mSelectStudentDataList.add(delGroupMemberBean);
                Collections.sort(mSelectStudentDataList,new SortByName());
                teamMemberAdapter.notifyDataSetChanged();
                addGroupMemberAdapter.notifyDataSetChanged();
                updateAlphaBar(1,""+delGroupMemberBean.firstNameLetter.charAt(0));
                fastAlphaBar.setLetters(letters);
                fastAlphaBar.setAlphaIndexer(alphaIndexer);
            }

            @Override
            public void onSetLeaderClick(View v, int position) {
                /**
                 * 设置组长
                 */
                for(int j = 0; j < mGroupInfoBean.memberBeans.size();j++){
                    if(mGroupInfoBean.memberBeans.get(j).role == 1){
                        //将原先的组长清除
                        mGroupInfoBean.memberBeans.get(j).role = 0;
                    }
                }
                mGroupInfoBean.memberBeans.get(position).role = 1;
                teamMemberAdapter.notifyDataSetChanged();
            }
        });

        memberAddListView = (ListView)findViewById(R.id.addgroupmemberview);
        // Computes each candidate's initial and marks which of A..Z occur; initials outside that
        // range are stored but not flagged.
        for(int i = 0;i<mSelectStudentDataList.size();i++) {
            String first = PinyinUtils.getSurnameFirstLetter(mSelectStudentDataList.get(i).studentName);
            mSelectStudentDataList.get(i).firstNameLetter = first;
            int pos = 0;
            if(first!=null) {
                pos = first.charAt(0) - 65;//A~Z的区间为65~90
                if(pos>=0 && pos<26) {
                    haseachletter[pos] = true;
                }
            }
        }

        // Letters come out in A..Z order, e.g. flags for C, L and W give [C, L, W].
        for (int i = 0; i < haseachletter.length; i++) {
            if (haseachletter[i]) {
                //将有用的字母id即65+i(i=0~25),加到列表中
                letters.add(Character.toString((char) (i + 65)));
            }
        }
        // Sorting by initial groups candidates by letter; Collections.sort is stable, so the order
        // within a letter is kept.
        Collections.sort(mSelectStudentDataList,new SortByName());
        addGroupMemberAdapter = new AddGroupMemberListAdapter(this,mSelectStudentDataList);
        memberAddListView.setAdapter(addGroupMemberAdapter);
        addGroupMemberAdapter.setOnClickListener(new AddGroupMemberListAdapter.onAddGroupMemberClickListener() {
            @Override
            public void onAddClick(View v, int position) {
                onAddMember(position);
            }
        });

        fastAlphaBar = (QuickAlphaBar)findViewById(R.id.fast_scroller);
        fastAlphaBar.setListView(memberAddListView);
        fastAlphaBar.setLetters(letters);
        alphaIndexer = new HashMap<String, Integer>();
        // Fills alphaIndexer for all 26 letters. A present letter maps to its first row; a missing
        // one takes the value computed for the letter just before it (that letter's row, or -1 if
        // it was missing too; A starts from 0). Example: C at row 0 and E at row 3 give A=0, B=-1,
        // C=0, D=0, E=3, F=3, G=-1.
        int lastpost = 0;
        int nextpos = 0;
        for (int i = 65; i <= 90; i++) {
            nextpos = getPositionForSection(i);
            if (nextpos >= 0) {
                alphaIndexer.put(""+(char)i, nextpos);
            } else {
                alphaIndexer.put(""+(char)i, lastpost);
            }
            lastpost = nextpos;
        }

        fastAlphaBar.setAlphaIndexer(alphaIndexer);
    }

    /**
     * Moves the candidate at the given row into the group, at the top of the member list. A
     * candidate still flagged as leader of a former team loses that role, and a toast asks for a
     * new leader there. The index is then patched with deloradd 0 for the removed row.
     */
    void onAddMember(int position){
        GroupManageMemberBean addgroupmember = mSelectStudentDataList.get(position);
        Log.v("onAddMember","bean.role:"+addgroupmember.role);
        if(addgroupmember.role == 1){
            addgroupmember.role = 0;
            showToast(""+addgroupmember.studentName+"是"+addgroupmember.teamname+"组组长，请重新指定"+addgroupmember.teamname+"组组长!");
        }

        mSelectStudentDataList.remove(position);
        mGroupInfoBean.memberBeans.add(0,addgroupmember);

        teamMemberAdapter.notifyDataSetChanged();
        addGroupMemberAdapter.notifyDataSetChanged();
        updateAlphaBar(0,""+addgroupmember.firstNameLetter.charAt(0));
        fastAlphaBar.setLetters(letters);
        fastAlphaBar.setAlphaIndexer(alphaIndexer);
    }

    /**
     * Patches letters and alphaIndexer after one candidate row is removed (deloradd 0) or added
     * (any other value) under firstletter; mSelectStudentDataList must already reflect the change.
     */
    private void updateAlphaBar(int deloradd,String firstletter){
        Log.v(TAG,"updateAlphaBar:deloradd:"+deloradd+"   firstletter:"+firstletter);
        // Removal: if another candidate still has this initial, the letter stays and only later
        // letters move up one row. Example: [C, L, W] with C=0, L=2, W=5, removing one of two L
        // students leaves W=4.
        if(deloradd == 0){//删除一项
            for(int i =0;i<mSelectStudentDataList.size();i++){
                Log.v(TAG,"mSelectStudentDataList:firstNameLetter:"+mSelectStudentDataList.get(i).firstNameLetter);
                if(mSelectStudentDataList.get(i).firstNameLetter.charAt(0) == firstletter.charAt(0)){
                   //下方position调整   即下方--
                    for(int j=0;j<letters.size();j++) {
                        if(letters.get(j).equals(firstletter)) {
                            for (int k = j + 1; k < letters.size(); k++) {
                                int mPosition = alphaIndexer.get(letters.get(k));
                                alphaIndexer.remove(letters.get(k));
                                mPosition -= 1;
                                alphaIndexer.put(letters.get(k),mPosition);
                            }
                            return;
                        }
                    }
                }
            }

            // The initial is gone: later letters move up one row and the letter is dropped from
            // both structures. Example: removing the only L from [C, L, W] gives [C, W] with W=4.
            for(int i =0;i<letters.size();i++) {
                if(letters.get(i).equals(firstletter)) {
                    for (int j = i + 1; j < letters.size(); j++) {
                        int mPosition = alphaIndexer.get(letters.get(j));
                        alphaIndexer.remove(letters.get(j));
                        mPosition -= 1;
                        alphaIndexer.put(letters.get(j),mPosition);

                    }
                    letters.remove(i);
                    alphaIndexer.remove(firstletter);
                    break;
                }
            }

        }else{
            //增加一项
            int i = 0;
            // Addition: finds the first listed letter at or after firstletter; every letter after
            // that one moves down one row.
            for (i = 0; i < letters.size(); i++) {
                //寻找firstletter所在的位置
                if(letters.get(i).charAt(0) >= firstletter.charAt(0)){
                    for (int j = i + 1; j < letters.size(); j++) {
                        int mPosition = alphaIndexer.get(letters.get(j));
                        alphaIndexer.remove(letters.get(j));
                        mPosition += 1;
                        alphaIndexer.put(letters.get(j),mPosition);
                    }

                    // An existing letter keeps its start row, because the stable sort puts the
                    // re-added entry after its same-letter rows.
                    if(letters.get(i).charAt(0) == firstletter.charAt(0))//该字母已经存在
                        return;

                    //该字母不存在
                    int mPosition = alphaIndexer.get(letters.get(i));
                    // New letter: it takes the start row of the letter it precedes, which moves
                    // down one, and is inserted before it. Example: [C, W] with C=0, W=3, adding
                    // an L gives L=3, W=4 and [C, L, W].
                    alphaIndexer.put(firstletter,mPosition);

                    mPosition += 1;
                    alphaIndexer.put(letters.get(i),mPosition);
                    letters.add(i,firstletter);
                    break;
                }
            }

            // No listed letter is at or after firstletter, so it is appended; with an empty list
            // it starts at row 0, otherwise one row after the previous letter's start.
            if(i == letters.size()){//移动到最后一个字母的情况
                letters.add(i,firstletter);//添加到列表中

                if(i == 0)//第一个字母
                    alphaIndexer.put(firstletter,0);
                else {
                    int mposition = alphaIndexer.get(letters.get(i - 1));
                    mposition += 1;
                    alphaIndexer.put(firstletter, mposition);
                }
            }
        }
    }

    /**
     * Returns the character code of the row's initial, e.g. 76 for L.
     */
    public int getSectionForPosition(int position) {
        return mSelectStudentDataList.get(position).firstNameLetter.charAt(0);
    }

    /**
     * Linear scan for the first row whose upper-cased initial equals the character code in
     * section; with the list sorted by initial this is where that letter's group starts, and -1
     * means no candidate has it.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < mSelectStudentDataList.size(); i++) {
            if (mSelectStudentDataList.get(i).firstNameLetter.toUpperCase().charAt(0)
                    == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Adds the first candidate whose macs list holds the lower-cased address, then stops; no match
     * leaves both lists unchanged.
     */
    public void addMacStudent(String macAddress){
        for(int i = 0;i<mSelectStudentDataList.size();i++){
            Log.v("addMacStudent","mac:"+macAddress+"  mSelectStudentDataList.get(i).mac: "+mSelectStudentDataList.get(i).mac);
            if(mSelectStudentDataList.get(i).macs.contains(macAddress.toLowerCase())){
                //通过蓝牙mac,加到分组列表中
                onAddMember(i);
                return;
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(GroupInfoActivity.this, message, 1500).show();
    }

    /**
     * Builds the commit URL by group type: 0 sends user id -1 and type 0, 1 sends the current user
     * id and type 1, 2 sends the user id and type 4; any other type leaves the URL empty. The
     * progress dialog shown by the caller is hidden on every outcome.
     */
    public void CommitGroupInfoData(String gtid,String groupid,String groupname, int[] sidarray,int[] rolearray) {

        String url = "";
        if (mGroupType == 0) {
            url = SmartCampusUrlUtils.getCommitGroupInfoUrl(gtid,groupid,groupname, sidarray, rolearray, -1,mGroupType,-1);
        }else if (mGroupType == 1)
        {
            url = SmartCampusUrlUtils.getCommitGroupInfoUrl(gtid,groupid,groupname, sidarray, rolearray,GlobalMessageData.instance().getUserid(),mGroupType,-1);
        }else if (mGroupType == 2){
            url = SmartCampusUrlUtils.getCommitGroupInfoUrl(gtid,groupid,groupname, sidarray, rolearray,GlobalMessageData.instance().getUserid(),4,-1);
        }
        Log.v("CommitGroupInfoData", "CommitGroupInfoData:" + url);
        CookieJsonRequest request = new CookieJsonRequest(Request.Method.POST,url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            // Code 0 finishes with RESULT_OK and refresh=true; -2 sends the user
                            // back to login; other codes show the server msg and stay on screen.
                            if (response.getInt("code") == 0) {
                                hideProgressDialog();
                                showToast("分组成功");
                                Intent intent = new Intent();
                                intent.putExtra("refresh",true);
                                setResult(Activity.RESULT_OK, intent);
                                GroupInfoActivity.this.finish();
                                overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left,com.evtator.smartband.R.animator.slide_out_right);
                            } else if(response.getInt("code") == -2) {
                                InfoReleaseApplication.returnToLogin(GroupInfoActivity.this);
                                hideProgressDialog();
                            }else
                            {
                                Log.e(TAG, response.getString("msg"));
                                reportToast(response.getString("msg"));
                                hideProgressDialog();
                            }
                        }catch (JSONException e)
                        {
                            e.printStackTrace();
                            hideProgressDialog();
                        }

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideProgressDialog();
                        Log.d(TAG,"onErrorResponse="+error);
                    }
                }
        );

        // The session cookie from the shared downloader is attached before queueing on the
        // app-wide Volley queue.
        request.setCookie(HttpClientDownloader.getInstance().getCookie());
        InfoReleaseApplication.requestQueue.add(request);
    }

    /**
     * Each start re-runs init, advertising, the scan rule and the scan; isBleStart is the flag the
     * lifecycle methods check.
     */
    public void startBle(){
        BleBroadcastManager.getInstance().init(this, 999);
        BleBroadcastManager.getInstance().startAdvertising();
        setScanRule();
        BleBroadcastManager.getInstance().scan(this,false);
        isBleStart = true;
    }

    public void stopBle(){
        BleBroadcastManager.getInstance().cancelScan();
        BleBroadcastManager.getInstance().stopAdvertising();
        isBleStart = false;
    }

    private void setScanRule() {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setAutoConnect(false)  // 连接时的autoConnect参数
                .setScanTimeOut(0)     // 扫描超时时间
                .build();
        BleBroadcastManager.getInstance().initScanRule(scanRuleConfig);
    }

    @Override
    public void onScanStarted(boolean success) {
    }

    @Override
    public void onScanFinished(List<BleDevice> scanResultList) {

    }

    @Override
    public void onLeScan(BleDevice bleDevice) {
        // Results after destruction are dropped. Only devices with RSSI strictly between -50 and 0
        // are considered, and their scan record, as hex text, must contain either minorId string
        // before the device MAC is matched against candidates.
        if(isDestroy)
            return;
        int rssi = bleDevice.getRssi();
        int near_rssi =-50;
        if (rssi < 0 && rssi > near_rssi)
        {
            String scanRecordStr = HexUtil.formatHexString(bleDevice.getScanRecord());
            String macs = bleDevice.getMac();
            BleLog.d("macs :"+macs);
            final  String minorId = "4001";
            final  String minorId2 = "1001";
            if(scanRecordStr.contains(minorId) || scanRecordStr.contains(minorId2)){
                addMacStudent(macs);
            }
        }
    }

    @Override
    public void onScanning(BleDevice result) {
    }

    /**
     * Orders candidates by the firstNameLetter string alone; both values must be non-null.
     */
    class SortByName implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            GroupManageMemberBean p1 = (GroupManageMemberBean) o1;
            GroupManageMemberBean p2 = (GroupManageMemberBean) o2;
            return p1.firstNameLetter.compareTo(p2.firstNameLetter);
        }
    }
}
