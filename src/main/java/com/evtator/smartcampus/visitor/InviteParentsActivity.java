/*
 * Lets a user create an invitation for students' parents or for outside visitors, or view an
 * existing invitation and cancel it. The integer extra "function_type" picks the mode: 1 creates a
 * parent invite, 2 creates a visitor invite, 3 and 4 show a parent invite, and 5 and 6 show a
 * visitor invite, with 3 and 5 also offering cancellation. Mode 9 first fetches the invite and
 * then picks one of 3 to 6 from the response. In create modes, selections returned through
 * onActivityResult are merged into allStudents or mContactDatas with duplicates dropped, and
 * onSendInvite validates the form before awardInvite posts it. In view modes, queryDetail fills
 * inviteDetailsBean, which setData renders into the same lists and views.
 */
package com.evtator.smartcampus.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.campusrelease.CampusReleaseSelectTeacherActicity;
import com.evtator.smartcampus.campusrelease.CampuserBundleKeyName;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.leave.CustomDatePicker;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.utils.TimeUtils;
import com.evtator.smartcampus.view.CommonParentsDialog;
import com.evtator.widgets.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteParentsActivity extends BaseActivity{
    private static final String TAG = "InviteParentsActivity";
    /**
     * Holds the selected students in mode 1. In view modes it holds the invite's whole visitor
     * list, which setData copies in, for parent and visitor invites alike. The grid adapters read
     * this same list object, so a removal here shows up after notifyDataSetChanged.
     */
    private ArrayList<SortModel> allStudents = new  ArrayList<SortModel>();
    private EditText mEditInviteCause;
    private TextView mTextSelectedInviteTime;
    private GridView studentGv;
    private TextView sendBtn;
    private RelativeLayout selectTime;
    private ListView mInvitePersonListView;
    private VisitorGridAdapter gridAdapter;
    /**
     * Rows for the visitor list in modes 2, 5 and 6. ContactAdapter reads this list directly, so
     * every change must be followed by notifyDataSetChanged on mContactAdapter.
     */
    private List<SortModel> mContactDatas = new ArrayList<SortModel>();
    private ContactAdapter mContactAdapter;
    /**
     * The mode that is currently in effect. Unlike functionTypeTag, queryDetail can overwrite it
     * when the activity was opened with mode 9.
     */
    private int functionType = 0;
    private CommonParentsDialog mDialog;
    private CommonParentsDialog mEditDialog;
    private TextView cancelInviteBtn;
    /**
     * Read from the intent only for modes 3, 4, 5, 6 and 9, and left at 0 otherwise. Both the
     * detail query and the cancel request send it.
     */
    private int inviteId;
    private CustomDatePicker mTimerPicker;
    /**
     * Stays null until the picker callback fires, and onSendInvite refuses to send while it is
     * null. The picker's text is later suffixed with ":00" and split on its space.
     */
    private String mSelectedInviteTime;
    private RelativeLayout parentSigninRl;
    private TextView parentText1;
    private TextView parentText2;
    private TextView parentText3;
    private RelativeLayout visitorSigninRl;
    private TextView visitorText1;
    private TextView visitorText2;
    private TextView visitorText3;
    /**
     * Set only by setData, when TimeUtils.compareDate of the invite start date against today
     * returns 0 or -1. It turns on the arrival counters and the grid's changed background.
     */
    private boolean isShowDetails = false;
    private InviteRecordItem inviteDetailsBean;
    /**
     * Keeps the raw intent mode so that code can still tell a mode 9 launch apart after
     * functionType has been replaced.
     */
    private int functionTypeTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set on the window, so this
        // runs ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_parents_layout);
        if (getIntent() != null){
            functionType = getIntent().getIntExtra("function_type",0);
            functionTypeTag = getIntent().getIntExtra("function_type",0);
            // Only view and lookup modes refer to a stored invitation, so only they read its id.
            if (functionType == 3 || functionType == 4 ||functionType == 5 || functionType == 6 || functionType == 9){
                inviteId = getIntent().getIntExtra("invite_id",0);
            }
        }
        // In mode 9 the layout branch is not known until the detail response arrives, so
        // queryDetail calls initView itself. Other modes build the views now and then load their
        // data.
        if (functionTypeTag == 9){
            queryDetail();
        }else{
            initView();
            initData();
        }
    }


    /**
     * Binds the views and configures them for the current functionType, so it must run after
     * functionType is final. For mode 9, that means inside the queryDetail callback. Modes that
     * match none of the branches below get only the title and back button.
     */
    private void initView() {
        RelativeLayout studentListRl = (RelativeLayout)findViewById(R.id.student_list_rl);
        RelativeLayout visitorListRl = (RelativeLayout)findViewById(R.id.visitor_list_rl);
        mEditInviteCause = (EditText) findViewById(R.id.edit_invite_cause);
        ImageView inputImg = (ImageView) findViewById(R.id.input_img);
        ImageView inputImg2 = (ImageView) findViewById(R.id.input_img2);
        ImageView addImg = (ImageView) findViewById(R.id.add_img);
        mTextSelectedInviteTime = (TextView) findViewById(R.id.text_selected_invite_time);
        studentGv = (GridView) findViewById(R.id.student_gv);
        sendBtn = (TextView)findViewById(R.id.btn_send_invite);
        selectTime = (RelativeLayout)findViewById(R.id.btn_select_invite_time);
        cancelInviteBtn = (TextView)findViewById(R.id.btn_cancel_invite);
        mInvitePersonListView = (ListView)findViewById(R.id.list_invite_persons);
        LinearLayout contactsBtn = (LinearLayout) findViewById(R.id.contacts_btn);
        LinearLayout inputBtn = (LinearLayout) findViewById(R.id.input_btn);
        parentSigninRl = (RelativeLayout) findViewById(R.id.parent_signin_rl);
        parentText1 =(TextView) findViewById(R.id.parent_text1);
        parentText2 =(TextView) findViewById(R.id.parent_text2);
        parentText3 =(TextView) findViewById(R.id.parent_text3);
        visitorSigninRl = (RelativeLayout) findViewById(R.id.visitor_signin_rl);
        visitorText1 =(TextView) findViewById(R.id.visitor_text1);
        visitorText2 =(TextView) findViewById(R.id.visitor_text2);
        visitorText3 =(TextView) findViewById(R.id.visitor_text3);

        inputImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectDialog();

            }
        });

        mBackListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };
        ImageView back = (ImageView)findViewById(R.id.back_btn);
        back.setOnClickListener(mBackListener);
        TextView name = (TextView) findViewById(R.id.title_view);
        // Create mode for parents. The add icon opens the student picker, and each grid cell's
        // delete action removes that student from allStudents by position.
        if (functionType == 1){
            name.setText("邀请学生家长");
            studentListRl.setVisibility(View.VISIBLE);
            addImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addStudent();
                }
            });
            gridAdapter = new VisitorGridAdapter(InviteParentsActivity.this,allStudents);
            gridAdapter.setOnItemClickListener(new VisitorGridAdapter.OnItemClickListener() {
                @Override
                public void onDelClick(View view, int position) {
                    allStudents.remove(position);
                    gridAdapter.notifyDataSetChanged();
                }
            });
            studentGv.setAdapter(gridAdapter);
        }else if (functionType == 2){
            name.setText("邀请校外访客");
            visitorListRl.setVisibility(View.VISIBLE);
            contactsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(InviteParentsActivity.this, CampusReleaseSelectTeacherActicity.class);
                    intent.putExtra(CampuserBundleKeyName.ACTION_TEACHER_TYPE, CampuserBundleKeyName.STUDENT);
                    intent.putExtra("function_type",1);
                    intent.putExtra("is_contacts",true);
                    // An empty sid list is passed, so the picker starts with nothing preselected.
                    // Deduplication against earlier picks happens later, in onActivityResult.
                    intent.putIntegerArrayListExtra("sid_list",new ArrayList<Integer>());
                    startActivityForResult(intent,3);
                }
            });
            inputBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(InviteParentsActivity.this, InviteInputGuestActivity.class);
                    startActivityForResult(intent,2);
                }
            });
            mContactAdapter = new ContactAdapter();
            mInvitePersonListView.setAdapter(mContactAdapter);
        }else if (functionType == 3 || functionType == 4){
            sendBtn.setVisibility(View.GONE);
            name.setText("邀请学生家长");
            studentListRl.setVisibility(View.VISIBLE);
            addImg.setVisibility(View.GONE);
            inputImg.setVisibility(View.GONE);
            inputImg2.setVisibility(View.GONE);
            mEditInviteCause.setEnabled(false);
            mEditInviteCause.setFocusable(false);
            selectTime.setClickable(false);
            mTextSelectedInviteTime.setText("");
            mEditInviteCause.setHint("");
            if (functionType == 3){
                cancelInviteBtn.setVisibility(View.VISIBLE);
            }

        }else if (functionType == 5 || functionType == 6){
            sendBtn.setVisibility(View.GONE);
            name.setText("邀请校外访客");
            visitorListRl.setVisibility(View.VISIBLE);
            contactsBtn.setVisibility(View.GONE);
            inputBtn.setVisibility(View.GONE);
            inputImg.setVisibility(View.GONE);
            inputImg2.setVisibility(View.GONE);
            mEditInviteCause.setEnabled(false);
            mEditInviteCause.setFocusable(false);
            selectTime.setClickable(false);
            mTextSelectedInviteTime.setText("");
            mEditInviteCause.setHint("");
            if (functionType == 5) {
                cancelInviteBtn.setVisibility(View.VISIBLE);
            }
        }
        // Only the two create modes get a working time picker and send button. In view modes the
        // time row has no listener and is also made unclickable above.
        if (functionType == 1 || functionType == 2){
            initTimerPicker();
            selectTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If no time has been chosen yet, the picker opens at the current minute,
                    // formatted the same way as its lower bound.
                    String time = mSelectedInviteTime;
                    if (time == null){
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);//设置日期格式
                        Calendar calendar = Calendar.getInstance();
                        time = df.format(calendar.getTime());
                    }

                    mTimerPicker.show(time);
                }
            });

            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSendInvite();
                }
            });

        }
        // The listener is attached in every mode, but the button is only made visible in modes 3
        // and 5.
        cancelInviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditDialog();
            }
        });

        // For a mode 9 launch, inviteDetailsBean has already been filled when initView runs from
        // the callback, so the data can be rendered at once.
        if (functionTypeTag == 9) {
            setData();
        }
    }

    /**
     * Runs the detail query for direct view launches. Mode 9 has already started its own query in
     * onCreate.
     */
    private void initData() {
        if (functionType == 3 || functionType == 4 || functionType == 5 || functionType == 6){
            queryDetail();
        }
    }

    /**
     * Fetches one invitation by inviteId. Only the first element of the response's "data" array is
     * kept. A mode 9 launch goes on to initView, and other launches go to setData, because their
     * views already exist.
     */
    private void queryDetail() {
      String url =  SmartCampusUrlUtils.getInvitationDetailsUrl(inviteId);

        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener(){

            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG,"response="+response);
                try {
                    JSONArray array = response.getJSONArray("data");
                    if (array != null && array.length() > 0){
                        inviteDetailsBean = new InviteRecordItem(array.optJSONObject(0));
                    }
                    // The mode is derived from the first visitor's sidType and the invite status.
                    // sidType 1 with status 0 gives 3, sidType 1 with status -1 gives 4, sidType 4
                    // with status 0 gives 5, and sidType 4 with status -1 gives 6. Any other
                    // combination, or an empty visitor list, leaves functionType at 9.
                    if (functionTypeTag == 9){
                        if (inviteDetailsBean != null && inviteDetailsBean.visitorList != null && inviteDetailsBean.visitorList.size() > 0){
                            if (inviteDetailsBean.visitorList.get(0).sidType == 1){
                                if (inviteDetailsBean.status == 0){
                                    functionType = 3;
                                }else if (inviteDetailsBean.status == -1){
                                    functionType = 4;
                                }
                            }else if (inviteDetailsBean.visitorList.get(0).sidType == 4){
                                if (inviteDetailsBean.status == 0){
                                    functionType = 5;
                                }else if (inviteDetailsBean.status == -1){
                                    functionType = 6;
                                }
                            }
                        }
                        initView();
                    }else{
                        setData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the progress dialog is hidden even when parsing
                // throws and the exception is only printed.
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                Log.e(TAG,"sorry,Error");
                reportToast(""+error);

                hideProgressDialog();
            }
        });
    }

    /**
     * Renders inviteDetailsBean into the current views. It adds to allStudents and mContactDatas
     * rather than replacing them, and builds a fresh adapter for the list that matches the mode.
     * When the bean is null, only the mode branch runs, with empty lists.
     */
    private void setData(){
        int arrivedNum = 0;
        if (inviteDetailsBean != null) {
            mEditInviteCause.setText(inviteDetailsBean.content);
            mTextSelectedInviteTime.setTextColor(getResources().getColor(com.evtator.smartband.R.color.text2));
            mTextSelectedInviteTime.setText(inviteDetailsBean.attTime);
            allStudents.addAll(inviteDetailsBean.visitorList);

            // Counts visitors with status 2 as arrived. For example, 5 visitors with two at status
            // 2 give "未到3人", "实到2人，" and "应到5人，".
            for (int a = 0;a<allStudents.size();a++){
                if (allStudents.get(a).status == 2){
                    arrivedNum += 1;
                }
            }
            int num = TimeUtils.compareDate(inviteDetailsBean.startDate,TimeUtils.getCurrentDate());
            if (num == 0 || num == -1){
                isShowDetails = true;
            }

        }
        if (functionType == 3 || functionType == 4){
            gridAdapter = new VisitorGridAdapter(this,allStudents);
            gridAdapter.isDel = false;
            if (isShowDetails){
                gridAdapter.isChangeBg = true;
            }
            gridAdapter.setOnItemClickListener(new VisitorGridAdapter.OnItemClickListener() {
                @Override
                public void onDelClick(View view, int position) {
                    allStudents.remove(position);
                    gridAdapter.notifyDataSetChanged();
                }
            });
            studentGv.setAdapter(gridAdapter);
            // The counters appear only when isShowDetails was set from the start-date comparison.
            if (isShowDetails) {
                parentSigninRl.setVisibility(View.VISIBLE);
                parentText1.setText("未到" + (allStudents.size() - arrivedNum) + "人");
                parentText2.setText("实到" + arrivedNum + "人，");
                parentText3.setText("应到" + allStudents.size() + "人，");
            }
        }else if (functionType == 5 || functionType == 6){
            // Visitor modes show the people through ContactAdapter instead of the grid. Each entry
            // is rebuilt from name, phone and status, and the adapter colours its row by that
            // status.
            for (int a = 0 ;a < allStudents.size(); a++){
                SortModel item = new SortModel(allStudents.get(a).name,allStudents.get(a).phone,allStudents.get(a).status);
                mContactDatas.add(item);
            }
            mContactAdapter = new ContactAdapter();
            mInvitePersonListView.setAdapter(mContactAdapter);
            if (isShowDetails){
                visitorSigninRl.setVisibility(View.VISIBLE);
                visitorText1.setText("未到" +(allStudents.size() - arrivedNum) +"人");
                visitorText2.setText("实到" +arrivedNum+"人，");
                visitorText3.setText("应到" + allStudents.size()+"人，");
            }

        }

    }

    /**
     * Opens the student picker with request code 1 and an empty preselection list.
     */
    private void addStudent(){
        Intent intent = new Intent(this, CampusReleaseSelectTeacherActicity.class);
        intent.putExtra(CampuserBundleKeyName.ACTION_TEACHER_TYPE, CampuserBundleKeyName.STUDENT);
        intent.putExtra("function_type",1);
        intent.putIntegerArrayListExtra("sid_list",new ArrayList<Integer>());
        startActivityForResult(intent,1);
    }

    /**
     * Merges results from the three pickers, and only when the result is RESULT_OK. Code 1 adds
     * students, deduplicated by sId. Code 2 adds one manually entered guest, and code 3 adds
     * contacts, both deduplicated by phone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if(bundle!=null)
                    {
                        ArrayList<SortModel> sortModels = (ArrayList<SortModel>) bundle.getSerializable("sel_student");
                        if(sortModels!=null)
                        {
                            // The first batch goes in as-is, so duplicates inside that returned
                            // list itself are not filtered out.
                            if(allStudents.size()==0)
                            {
                                allStudents.addAll(sortModels);
                            }
                            else
                            {
                                // New entries are collected in temp and added afterwards, so
                                // entries from the same batch are only checked against the old
                                // contents. For example, existing sIds {3, 7} with returned {7, 9}
                                // add only 9.
                                ArrayList<SortModel> temp = new ArrayList<SortModel>();
                                for(int i=0;i<sortModels.size();i++) {
                                    boolean isRepeat = false;
                                    for (int j=0;j<allStudents.size();j++){
                                        if(sortModels.get(i).sId == allStudents.get(j).sId){
                                            isRepeat = true;
                                        }
                                    }
                                    if(!isRepeat) {
                                        temp.add(sortModels.get(i));
                                    }
                                }
                                allStudents.addAll(temp);
                            }
                            if(gridAdapter!=null)
                                gridAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }else if (requestCode == 2){
                String name = data.getStringExtra("name");
                String phone = data.getStringExtra("phone_number");
                // A guest whose phone already exists is skipped, but the adapter is refreshed in
                // either case.
                boolean isRepeat = false;
                for (int a = 0 ;a < mContactDatas.size();a++){
                    if (mContactDatas.get(a).phone.equals(phone)){
                        isRepeat = true;
                    }
                }
                if (!isRepeat){
                    SortModel sortModel = new SortModel(name,phone,0);
                    mContactDatas.add(sortModel);

                }
                mContactAdapter.notifyDataSetChanged();
            }else if (requestCode == 3){
                if (data != null){
                    Bundle bundle = data.getExtras();
                    if (bundle != null){
                        ArrayList<SortModel>  sortModel = (ArrayList<SortModel>) bundle.getSerializable("sel_student");
                        // A null selection from the contacts picker empties the whole visitor
                        // list. An empty but non-null list leaves it unchanged.
                        if (sortModel != null){
                            if (mContactDatas.size() == 0){
                                mContactDatas.addAll(sortModel);
                            }else{
                                ArrayList<SortModel> temp = new ArrayList<SortModel>();
                                for (int a = 0;a < sortModel.size();a++){
                                    boolean isRepeat = false;
                                    for (int b = 0;b < mContactDatas.size();b++){
                                        if (sortModel.get(a).phone.equals(mContactDatas.get(b).phone)){
                                            isRepeat = true;
                                        }
                                    }
                                    if (!isRepeat){
                                        temp.add(sortModel.get(a));
                                    }
                                }
                                mContactDatas.addAll(temp);
                            }

                        }else{
                            mContactDatas.clear();
                        }
                        if (mContactAdapter != null){
                            mContactAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        }
    }

    /**
     * Builds the date picker once per create-mode screen. It allows times from the current minute
     * up to the end date parsed by TimeUtils.getDateCalendar, in the same "yyyy-MM-dd HH:mm"
     * format used for the default value.
     */
    private void initTimerPicker() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);//设置日期格式
        Calendar calendar = Calendar.getInstance();
        String now = df.format(calendar.getTime());
        calendar.add(Calendar.YEAR,99);
        String endTime =  df.format(TimeUtils.getDateCalendar("2099.12.30").getTime());

        mTimerPicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // The picked string is both stored for sending and shown, in the colour used for
                // filled-in values.
                mSelectedInviteTime = time;
                mTextSelectedInviteTime.setTextColor(getResources().getColor(com.evtator.smartband.R.color.text2));
                mTextSelectedInviteTime.setText(time);
            }
        }, now , endTime);
        mTimerPicker.showSpecificTime(true); // 显示时和分
        mTimerPicker.setIsLoop(true); // 允许循环滚动
    }

    /**
     * Validates in a fixed order: first the cause text, then the chosen time, then a non-empty
     * recipient list for the current mode. It shows a prompt and stops at the first failure. Only
     * modes 1 and 2 send anything.
     */
    private void onSendInvite(){
       String cause = mEditInviteCause.getText().toString();
        if (cause.isEmpty()){
            Toast.makeText(this,"请添加邀请事由",1500).show();
            return;
        }
        if (mSelectedInviteTime == null){
            Toast.makeText(this,"请先选择到访时间",1500).show();
            return;
        }
        // The seconds field is appended, and the text is then split at its space into date and
        // time. For example, a value ending in " 14:30" gives a second part of "14:30:00". Without
        // a space, the two-element array keeps null entries.
        String str = mSelectedInviteTime+":00";
        String[] timeStr = new String[2];
        if (str.contains(" ")){
            timeStr= str.split(" ");
        }
        // Type 0 sends student ids and type 1 sends visitor names and phones, which is how
        // awardInvite chooses its parameters.
        if (functionType == 1){
            if (allStudents == null || allStudents.size() == 0){
                ToastUtils.showShortToast("请先添加学生家长");
                return;
            }
            awardInvite(0,cause,timeStr[0],timeStr[1]);

        }else if (functionType == 2){
            if (mContactDatas == null || mContactDatas.size() == 0){
                ToastUtils.showShortToast("请先添加访客");
                return;
            }
            awardInvite(1,cause,timeStr[0],timeStr[1]);
        }


    }

    /**
     * Puts the cause, school id, date and time into the URL, and sends the recipients as a
     * separate list of parameters. Each student adds one repeated "sids" entry, and each visitor
     * adds a "name" entry followed by a "phone" entry, in list order.
     */
    private void awardInvite(int type, String cause, String date, String time) {
        String url = SmartCampusUrlUtils.getAddInvitationUrl(cause,GlobalData.instance().getSchoolId(),date,time);
        List<NameValuePair> parms = new ArrayList<NameValuePair>();
        // only used for logging; the request sends the parameters separately
        String logUrl = url;
        if (type == 0){
            if(allStudents!=null){
                for(int i=0;i<allStudents.size();i++){
                    parms.add(new BasicNameValuePair("sids", String.valueOf(allStudents.get(i).sId)));
                    logUrl+= "&sids"+"="+allStudents.get(i).sId;
                }
            }
        }else{
            for (SortModel sortModel : mContactDatas){
                parms.add(new BasicNameValuePair("name", sortModel.name));
                parms.add(new BasicNameValuePair("phone", sortModel.phone));
                logUrl+= "&name"+"="+sortModel.name;
                logUrl+= "&phone"+"="+sortModel.phone;

            }
        }

        Log.e(TAG,"url="+logUrl);
        showProgressDialog();
        // On success, RESULT_OK is returned to the launching activity before the screen closes. On
        // error, the message is shown and the form stays open for another try.
        Net.instance().getJson(url, parms,new Net.JsonListener(){
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG,"response="+response);
                hideProgressDialog();
                reportToast("邀请发送成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String error) {
               Log.e(TAG,"sorry,Error");
                reportToast(""+error);

               hideProgressDialog();
            }
        });

    }

    /**
     * Shows a sheet of three preset causes. Tapping one dismisses the sheet and copies that item's
     * text into the cause field, while the confirm button only dismisses. Each call builds a new
     * dialog and stores it in mDialog, which the click handlers use to dismiss it.
     */
    private void showSelectDialog() {
        LayoutInflater _factory = LayoutInflater.from(InviteParentsActivity.this);
        final View view = _factory.inflate(R.layout.invite_select_layout, null);

        TextView item1 = (TextView) view.findViewById(R.id.item1);
        TextView item2 = (TextView) view.findViewById(R.id.item2);
        TextView item3 = (TextView) view.findViewById(R.id.item3);

        TextView confirmBtn = (TextView) view.findViewById(R.id.btn);

        item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                mEditInviteCause.setText(item1.getText());

            }
        });
        item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mEditInviteCause.setText(item2.getText());
            }
        });
        item3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mEditInviteCause.setText(item3.getText());
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        mDialog = new CommonParentsDialog(this, view);
        mDialog.show();

    }

    /**
     * Asks for a cancellation reason. The reason is trimmed, and an empty one is rejected with the
     * dialog left open. Otherwise the dialog is dismissed and the cancel request is sent. The left
     * button only closes the dialog.
     */
    private void showEditDialog(){
        LayoutInflater _factory = LayoutInflater.from(InviteParentsActivity.this);
        final View view = _factory.inflate(R.layout.invite_cancel_layout, null);
        final EditText edit = (EditText) view.findViewById(com.evtator.smartband.R.id.edit);
        TextView leftBtn = (TextView)view.findViewById(com.evtator.smartband.R.id.left_btn);
        TextView rightBtn = (TextView)view.findViewById(com.evtator.smartband.R.id.right_btn);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String reason = edit.getText().toString().trim();
                if (reason.equals("")){
                    ToastUtils.showShortToast("请输入取消原因！");
                    return;
                }

                if (mEditDialog != null && mEditDialog.isShowing()) {
                    mEditDialog.dismiss();
                }
                cancelInvitation(reason);

            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditDialog != null && mEditDialog.isShowing()) {
                    mEditDialog.dismiss();
                }

            }
        });

        mEditDialog = new CommonParentsDialog(this, view);
        mEditDialog.show();

    }

    /**
     * Sends the cancel request for inviteId with the given reason. On success, RESULT_OK is
     * reported and the activity finishes. On failure, the error is shown and the screen stays.
     */
    private void cancelInvitation(String reason) {
        String url =  SmartCampusUrlUtils.getCancelInvitationUrl(inviteId,reason);
        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                ToastUtils.showLongToast("取消成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String error) {

                reportToast("" + error);
                hideProgressDialog();
            }
        });

    }


    /**
     * Adapter over the outer mContactDatas, read directly on every call, so it always reflects the
     * current list. In modes 5 and 6 it hides the delete buttons and marks arrival. In other modes
     * each row has a delete button.
     */
    class ContactAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mContactDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mContactDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing here relies on item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

                ViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_guest_contact, parent, false);
                    holder = new ViewHolder();
                    holder.del = (ImageView)convertView.findViewById(R.id.btn_invite_del);
                    holder.name = (TextView) convertView.findViewById(R.id.invite_name);
                    holder.phoneNumber = (TextView)convertView.findViewById(R.id.invite_phone_number);
                    holder.nonArrival = (TextView)convertView.findViewById(R.id.non_arrival);

                    convertView.setTag(holder);

                    // The delete listener is attached only once, when a row is inflated. Because
                    // rows are recycled, it reads the current position from the button's tag,
                    // which is refreshed on each bind below.
                    if (functionType == 5 || functionType == 6) {
                        holder.del.setVisibility(View.GONE);
                    }else {
                        holder.del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                int position = (int) view.getTag();
                                mContactDatas.remove(position);
                                mContactAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }else{
                    holder = (ViewHolder) convertView.getTag();
                }

                SortModel item = mContactDatas.get(position);
                holder.name.setText(item.name);
                holder.phoneNumber.setText(item.phone);
                holder.del.setTag(new Integer(position));
                // Status 2 is treated as arrived here too, matching the count in setData. Both
                // branches set the marker visibility and the text colours, because a recycled row
                // may still carry the other state.
                if (functionType == 6|| functionType == 5) {
                    if (item.status == 2) {
                        holder.nonArrival.setVisibility(View.GONE);
                        holder.name.setTextColor(getResources().getColor(com.evtator.smartband.R.color.text2));
                        holder.phoneNumber.setTextColor(getResources().getColor(com.evtator.smartband.R.color.text2));
                    } else {
                        holder.nonArrival.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(getResources().getColor(R.color.honor_status_3));
                        holder.phoneNumber.setTextColor(getResources().getColor(R.color.honor_status_3));
                    }
                }
                return convertView;
        }
        /**
         * Caches the row's views in the convertView tag so that rebinding a recycled row skips the
         * findViewById lookups.
         */
        class ViewHolder{
            TextView name;
            TextView phoneNumber;
            ImageView del;
            TextView nonArrival;

        }
    }

}
