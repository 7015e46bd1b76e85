/*
 * Shows the signed-in user's address book grouped by index letter, with chat and call buttons on
 * each row. A parent account loads its student's friends. A teacher account first builds its class
 * list from GlobalData, then loads the selected class's students, and picking another class in the
 * spinner popup reloads the list. initData parses the JSON into SortModels, assigns letters,
 * publishes the list for the search screen, sorts it and builds a fresh adapter whose listeners
 * read mDataList by position. Touching the side bar scrolls to a letter's first row.
 */
package com.evtator.smartcampus.communicine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.SpinnerPopWindow;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.adapter.ContactSortAdapter;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.view.ClassSelectListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * describe: 通讯录列表界面
 */

public class ContactsListFragment extends BaseFragment implements SideBarView.LetterTouchListener{
    /**
     * Class groups from GlobalData. mClassList and classGroupIdList are filled from it in the same
     * order, so one index addresses both.
     */
    private List<GroupInfo> classGroups = new ArrayList<>();

    private RecyclerView recyclerView; //联系人列表
    private ContactSortAdapter mAdater; //联系人适配器
    private RelativeLayout contactsRl;//通讯录列表

    /**
     * After a successful load this is the sorted list the adapter shows, and both row listeners
     * index it by adapter position.
     */
    private List<SortModel> mDataList = new ArrayList<>();
    private PinyinComparator mComparator = new PinyinComparator(); //通讯录排序对象

    private RelativeLayout studentRl;//家长学生条目
    private StudentBean studentBean;//学生相关数据  家长使用
    /**
     * Set in initView from the user type. It chooses the request URL, which JSON array is read,
     * and how the row buttons act.
     */
    private boolean isFamily = false;
    private TextView nameText;//字母显示
    private TextView classTextView; //班级名称

    /**
     * Shared by showPopWin and its dismiss listener, to dim the window to 0.7 alpha and restore it
     * to 1.
     */
    private WindowManager.LayoutParams params;
    //班级列表
    private ArrayList<String> mClassList = new ArrayList<>();
    private int mSelClassIndex = 0;
    /**
     * Zero means no class is selected; initView loads contacts only when this is positive.
     */
    private int classGroupId;
    private ArrayList<Integer> classGroupIdList;
    private PhonePopWin phonePopWin;//电话集弹出窗
    /**
     * Guardians offered in the phone popup. Popup item positions index this list, so it must not
     * change while the popup is open.
     */
    private ArrayList<FriendBean> friendBeanList = new ArrayList<>();

    private  PhonePopWin.OnPhoneClickListener  popOnClickListener=new PhonePopWin.OnPhoneClickListener(){

        @Override
        public void onItemClickListener(int position) {
            //拨打电话事件
            if (friendBeanList != null) {
                // The size check ignores a popup position that falls outside the list.
                if (friendBeanList.size() > position) {
                    dialPhone(friendBeanList.get(position).phone);
                }
            }
        }

        @Override
        public void onCancelListener() {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts_list_layout,container, false);
        initView(view);  //UI 界面
        return view ;
    }

    private void initView(View view) {
        // Used as the anchor when the phone popup is shown.
        contactsRl = view.findViewById(R.id.contacts_rl);

        //sideBarView  字母显示 side窗口
        SideBarView side_bar_view = view.findViewById(R.id.sidebar);
        side_bar_view.setLetterTouchListener(this); //字母拖动时，side窗口更新显示

        recyclerView = view.findViewById(R.id.recycler_view); //列表recycler
        nameText= view.findViewById(R.id.tv_letter_show);  //列表窗口正在显示的首字母

        studentRl = view.findViewById(R.id.student_rl); //条目栏 上面学生条目布局
        TextView studentName = view.findViewById(R.id.student_name); //学生名称
        ImageView chatBtn = view.findViewById(R.id.chat_btn); //学生聊天按钮布局

        classTextView = view.findViewById(R.id.coursetable_class_tv);
        LinearLayout classLinearLayout = view.findViewById(R.id.tv_class_linear);

        //家长聊天条目按钮事件
        chatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A parent account loads contacts keyed by its student's sid and has no class selector.
        if (GlobalMessageData.instance().getUserType()) { //家长用户
            isFamily = true;

            studentBean = GlobalMessageData.instance().getStudentBean();
            studentName.setText(studentBean.empName); //学生名字

            classLinearLayout.setVisibility(View.GONE); //用户无班级选择

            initData(studentBean.sid);
        } else {
            isFamily = false;
            studentRl.setVisibility(View.GONE);
            //初始列表
            getClassListData();
            classLinearLayout.setVisibility(View.VISIBLE);
            //有选中的班级时才加载通讯录数据
            if(classGroupId > 0){
                initData(classGroupId);
            }

        }

        classLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //班级选择按钮
                startPopWindow(classLinearLayout);
            }
        });
    }

    public void initData(int id) {

        // The progress dialog opened here is hidden at each exit of the callback: a null response,
        // the end of success, and error.
        mDataList.clear();
        showProgressDialog();
        String urlString = "";
        if (isFamily) { //家长
            // The id is a student sid for a parent and a class group id for a teacher; both are
            // sent as strings.
            urlString = SmartCampusUrlUtils.getFriendListUrl(String.valueOf(id));
        } else { //老师
            urlString = SmartCampusUrlUtils.getClassStudentListUrl(String.valueOf(id));
        }
        LogHelper.d("urlString=" + urlString);

        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogHelper.d("response=" + jsonObject);
                // A null response hides the progress dialog and returns early.
                if (jsonObject == null) {
                    hideProgressDialog();
                    return;
                }
                // Array entries that are not JSON objects are skipped, and a missing array leaves
                // the list empty.
                List<SortModel> students = new ArrayList<>();
                if (isFamily) {
                    JSONArray jsonArray= jsonObject.optJSONArray("friends");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.optJSONObject(i) != null) {
                                students.add(new SortModel(jsonArray.optJSONObject(i)));
                            }
                        }
                    }
                } else {
                    JSONArray jsonArray = jsonObject.optJSONArray("students");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if(jsonArray.optJSONObject(i)!= null) {
                                students.add(new SortModel(jsonArray.optJSONObject(i)));
                            }
                        }
                    }
                }

                // setFilledData sets each model's letter in place and returns the same list, so
                // mDataList becomes the parsed list.
                mDataList = setFilledData(students);
                // Published so ContactSearchActivity can filter the same contacts.
                GlobalMessageData.instance().setContactList(mDataList);

                /** 根据a-z进行排序源数据  */
                Collections.sort(mDataList, mComparator);
                // A new adapter is built on each successful load, and RecyclerViewUtil.init below
                // attaches it to the RecyclerView.
                mAdater = new ContactSortAdapter();
                mAdater.isFamily = isFamily;
                mAdater.setOnChatBtnClickListener(new ContactSortAdapter.OnChatBtnClickListener() {
                    @Override
                    public void onChatBtnClick(View view ,int position) {
                        Intent intent = new Intent(getContext(),FriendChatActivity.class);
                        SortModel sortModel = mDataList.get(position);//获取当前条目数据相关内容
                        if (isFamily) {
                            // A parent chats with the friend itself, rebuilt from the row's name,
                            // photo and friend id.
                            FriendBean friendBean = new FriendBean(sortModel.name,sortModel.photo,sortModel.friendId);
                            intent.putExtra("friend_bean",friendBean);
                            startActivityForResult(intent,0);
                        } else {
                            //处理老师情况
                            //获取班级中家长列表
                            ArrayList<FriendBean> friendList = new ArrayList<>();
                            // A teacher chats with the first guardian whose origin is not 2. If
                            // every guardian has origin 2 the tap does nothing; a student with no
                            // guardians gets a toast.
                            if (sortModel.friendBeans.size() > 0) {

                                for (int i = 0 ; i < sortModel.friendBeans.size(); i++) { //家长类型为班群，就不显示班群列表
                                    if (sortModel.friendBeans.get(i).origin != 2) {
                                        friendList.add(sortModel.friendBeans.get(i));
                                    }
                                }
                                if (friendList.size() == 0) {
                                    return;
                                }
                                // The student's sid travels on the guardian for the chat screen's
                                // message requests, and the whole SortModel is added as a
                                // Serializable extra.
                                friendList.get(0).studentSid = sortModel.sId; //学生id用于网络的消息接口
                                intent.putExtra("friend_bean",friendList.get(0));
                                Bundle bundleOne = new Bundle();
                                bundleOne.putSerializable("sort_model",sortModel); //跳转参数 传对象
                                intent.putExtras(bundleOne);
                                getContext().startActivity(intent);
                            } else {
                                ToastUtils.showLongToast("未设置亲情号");
                            }
                        }
                    }
                });
                mAdater.setOnPhoneBtnClickListener(new ContactSortAdapter.OnPhoneBtnClickListener() {
                    @Override
                    public void onPhoneBtnClick(View view ,int position) {
                        // A parent calls the contact's own number. A teacher is offered only
                        // guardians whose teacherVisible is 1.
                        SortModel sortModel = mDataList.get(position); //当前位置对象数据
                        if (isFamily) {
                            //电话拨打点击事件
                            dialPhone(sortModel.phone);
                        } else {

                            //获取班级中家长列表
                            ArrayList<FriendBean> friendBeenList = new ArrayList<>();
                            for ( int i=0 ; i< sortModel.friendBeans.size(); i++) {
                                if (sortModel.friendBeans.get(i).teacherVisible == 1) { //是否可展示电话
                                    friendBeenList.add(sortModel.friendBeans.get(i));
                                }
                            }
                            //判断该学生是否未设置亲情号码
                            if (friendBeenList.size() == 0) {
                                ToastUtils.showLongToast("未设置亲情号");
                                return;
                            }
                            // showPopWin dials a single guardian directly, or lets the teacher
                            // pick among several.
                            showPopWin(friendBeenList,sortModel.name); //展示多人,供选择
                        }
                    }
                });
                //初始化recycle列表
                RecyclerViewUtil.init(getContext(), recyclerView, mAdater);
                //根据a-z进行数据源更新适配信息&排序源数据
                if (mAdater != null) {
                    //更新数据源
                    mAdater.initData(mDataList);
                }
                hideProgressDialog();
            }

            @Override
            public void onError(String error) {
                // The on-screen list is cleared only when an earlier load created an adapter. A
                // failed first load leaves no adapter at all.
                if (mAdater != null) {
                    mDataList.clear();
                    mAdater.initData(mDataList);
                }
                hideProgressDialog();
            }
        });
    }

    private void dialPhone(String phone) { //拨打电话接口

        // Without CALL_PHONE this asks for the permission with request code 200 and returns
        // without dialling, so the user has to tap again after granting it.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showShortToast("请允许应用拨打电话权限");
            ArrayList<String> materialPermissions = new ArrayList<>();
            materialPermissions.add(Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(getActivity(), materialPermissions.toArray(new String[materialPermissions.size()]), 200);
        } else { //权限批准后才执行
            // The number is checked only once the permission is held.
            if(phone == null||phone.isEmpty()) {
                ToastUtils.showLongToast("未关联电话号码");
                return;
            }
            // ACTION_CALL places the call directly instead of opening the dialer, which is why
            // CALL_PHONE is needed.
            Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            startActivity(dialIntent);
        }
    }

    //显示PopWindow 列表
    private void showPopWin(ArrayList<FriendBean> friendBeenList, String name) {
        if (friendBeenList == null) {
            return;
        }
        // The list is filtered again into the shared field because popOnClickListener maps popup
        // positions through friendBeanList.
        friendBeanList.clear();
        for (int i = 0; i < friendBeenList.size(); i++) { //只保留可展示电话的条目
            if (friendBeenList.get(i).teacherVisible == 1) {
                friendBeanList.add(friendBeenList.get(i));
            }
        }

        // Two or more numbers open the popup, exactly one is dialled straight away, and none does
        // nothing.
        if ( friendBeanList.size() > 1) {
            phonePopWin = new PhonePopWin(getContext(),popOnClickListener,friendBeanList,name);
            phonePopWin.showAtLocation(contactsRl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            //其余背景变暗
            params=getActivity().getWindow().getAttributes();
            params.alpha=0.7f;
            getActivity().getWindow().setAttributes(params);
            phonePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //恢复背景亮度
                    params=getActivity().getWindow().getAttributes();
                    params.alpha=1f;
                    getActivity().getWindow().setAttributes(params);
                }
            });
        } else if (friendBeanList.size() == 1){ //直接拨打
            dialPhone(friendBeanList.get(0).phone);
        }
    }


    /**
     * 字母显示 side窗口接口实现
     * @param visibility
     */
    @Override
    public void setLetterVisibility(int visibility) {
        if (nameText != null) {
            nameText.setVisibility(visibility);
        }
    }

    @Override
    public void setLetter(String letter) {
        // Nothing happens until a load has created the adapter.
        if (mAdater != null && letter != null) {
            //该字母首次出现的位置
            nameText.setText(letter);
            // The adapter maps the letter's first character to a row; -1 is treated as no such
            // row, and the list is not moved.
            int position = mAdater.getPositionForSection(letter.charAt(0));
            // Offset 0 puts that row at the top. The cast requires RecyclerViewUtil.init to have
            // set a LinearLayoutManager.
            if (position != -1) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
            }
        }
    }


    // 根据姓名列表生成排序数据
    private ArrayList filledData(List<String> list) {
        // Builds new models from plain names and applies the same letter rule as setFilledData.
        ArrayList<SortModel> mSortList = new ArrayList<SortModel>();
        int namelength = list.size();
        for (int i = 0; i < namelength; i++) {
            SortModel sortModel = new SortModel();
            sortModel.name = list.get(i);
            // 汉字转换成拼音
            String sortString = PinyinUtils.getSurnamePinyin(list.get(i)).trim().substring(0,1).toUpperCase();
            // 判断首字母是否是英文字母 ;其他符号为 # 。
            if (PinyinUtils.letterList1.contains(sortString) || PinyinUtils.letterList2.contains(sortString)) {
                sortModel.letter = sortString;
            } else {
                sortModel.letter = "#";
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    //设置成员
    private List  setFilledData(List<SortModel> list) {
        int namelength = list.size();
        for (int i = 0; i < namelength; i++) { //成员名列表
            // The surname's pinyin is trimmed and reduced to its first character, upper-cased. For
            // pinyin "zhang" that gives "Z", which is kept only if one of PinyinUtils' letter
            // lists contains it; otherwise the row goes under "#". An empty pinyin also goes under
            // "#".
            String sortPinyin = PinyinUtils.getSurnamePinyin(list.get(i).name).trim();
            String sortString = sortPinyin.isEmpty() ? "#" : sortPinyin.substring(0,1).toUpperCase();

            if (PinyinUtils.letterList1.contains(sortString) || PinyinUtils.letterList2.contains(sortString)) {
                list.get(i).letter = sortString;
            } else {
                list.get(i).letter = "#";
            }
        }
        return list;
    }

    /*****************************班级选择功能***************************************************/
    public void startPopWindow(View view) {
        // Opens the class spinner at the given view with the current class highlighted. Choosing
        // an item updates the index, id and label, then reloads contacts.
        ClassSelectListAdapter<String> adapter = new ClassSelectListAdapter<>(getContext());
        ArrayList<String> dataList = new ArrayList<String>();
        if (mClassList == null) {
            return;
        }
        for(String str:mClassList) {
            dataList.add(str);
        }
        adapter.refreshData(dataList, mSelClassIndex);

        SpinnerPopWindow popwin = new SpinnerPopWindow(getContext());
        popwin.setAdatper(adapter);

        popwin.setItemListener(new CommonSpinnerView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                mSelClassIndex = index;
                // getClassListData filled both lists in the same order, so one index selects both
                // the id and the name. The size checks skip an index past the end of either list.
                if (classGroupIdList.size() > index) {
                    classGroupId = classGroupIdList.get(index);
                }

                if (mClassList.size() > index) {
                    classTextView.setText(mClassList.get(index));
                }
                initData(classGroupId); //网络重新请求班级数据

            }
        });
        // The dp sizes are converted to pixels for the popup.
        popwin.showSpinWindow(view, DensityUtil.dip2px(getContext(),175), DensityUtil.dip2px(getContext(),0));
    }
    
    private void getClassListData() {  //获取班级列表数据
        // Missing or empty teaching groups show a toast and leave classGroupId at 0.
        if (GlobalData.instance().getTeachGroupInfos() == null || GlobalData.instance().getTeachGroupInfos().size() == 0) {
            Toast.makeText(getContext(),"班级列表为空",Toast.LENGTH_SHORT).show();
        } else {
            classGroups = GlobalData.instance().getTeachGroupInfos(); //当前用户所有班级数据
            classGroupIdList = new ArrayList<>();
            mClassList.clear();
            for (int i = 0; i < classGroups.size(); i++) {
                mClassList.add(classGroups.get(i).getName());
                classGroupIdList.add(classGroups.get(i).getId());
            }
            // Defaults to the first class, so initView can load it right away.
            if (mClassList.size() > 0) {
                mSelClassIndex = 0;
                classTextView.setText(mClassList.get(0));
                classGroupId = classGroupIdList.get(mSelClassIndex);
            } else {
                Toast.makeText(getContext(),"班级列表为空",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
