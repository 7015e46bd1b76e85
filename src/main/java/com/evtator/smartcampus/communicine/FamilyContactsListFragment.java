/*
 * Shows a contact list built from a server friend list for the student held in GlobalMessageData,
 * and lets the user chat with or phone an entry. Creating the view sets up the RecyclerView and
 * starts initData, whose JSON callback turns each type-1 friend into a SortModel row. A row's
 * school is found by matching it to a cached student, and the school's call type from GlobalData
 * decides whether the friend's teachers are listed after it. The finished list is published to
 * GlobalMessageData. The adapter is built on the first successful load, and later loads refill the
 * same list and only notify it.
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
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.communicine.adapter.FamilyContactSortAdapter;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家长通讯录
 */

public class FamilyContactsListFragment extends BaseFragment {
    private RelativeLayout contactsRl;
    private RecyclerView recyclerView;
    private WindowManager.LayoutParams params;
    private PhonePopWin phonePopWin;
    private FamilyContactSortAdapter mAdater;
    /**
     * Shared by reference with the adapter and with GlobalMessageData, so it is cleared and
     * refilled in place rather than reassigned.
     */
    private List<SortModel> mDataList = new ArrayList<>();
    private ArrayList<FriendBean> friendBeanList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.family_contacts_list_layout,container,false);

        initView(root);

        return root;
    }

    /**
     * Must run before any initData response arrives, because the response callback attaches the
     * adapter to recyclerView.
     */
    private void initView(View view) {
        contactsRl = view.findViewById(R.id.contacts_rl);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Needs GlobalMessageData's student bean to be set already, since its sid is read here to
        // choose whose friends to load.
        initData(GlobalMessageData.instance().getStudentBean().sid);
    }

    /**
     * Can be called again with another id; it empties the visible list first and then refills it
     * from the new response.
     */
    public void initData(int id){
        final List<String> schoolIdList = GlobalData.instance().getSchoolIds();
        final List<Integer> schoolTypeList = GlobalData.instance().getSchoolCallTypes();
        ArrayList<StudentBean> list = GlobalData.instance().getStudentDatas();
        Log.e("run",schoolIdList.toString() + "     " +schoolTypeList.toString());
        // Clearing and notifying before the request removes the old rows while the progress dialog
        // shows.
        mDataList.clear();
        if(null != mAdater){
            mAdater.notifyDataSetChanged();
        }
        showProgressDialog();

        String url = SmartCampusUrlUtils.getFriendListUrl(String.valueOf(id));
        // Captured by the callback to look up each friend's school once the reply arrives.
        final ArrayList<StudentBean> studentDatas = list;
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject json) {
                hideProgressDialog();
                // The dialog is already hidden at this point, so a null reply just leaves the list
                // empty.
                if(json == null)
                    return;

                JSONArray friends = json.optJSONArray("friends");
                if(friends != null){
                    for(int i=0; i<friends.length(); ++i){
                        if(friends.optJSONObject(i) == null)
                            continue;
                        SortModel sm = new SortModel(friends.optJSONObject(i));
                        // Entries of any other type are dropped, together with their teachers.
                        if(sm.type == 1) {
                            for(int k = 0;k<studentDatas.size();k++){
                                // A friend matches a student when friendId equals sid plus
                                // 10000000; for example, sid 25 matches friendId 10000025. If
                                // several students match, the last one's schoolId wins, and with
                                // no match sm.schoolId keeps whatever SortModel parsed.
                                if(sm.friendId == (studentDatas.get(k).sid+10000000)){
                                    sm.schoolId = studentDatas.get(k).schoolId + "";
                                }
                            }
                            // The friend row is added before its teachers, so the teachers appear
                            // directly under it.
                            mDataList.add(sm);
                            // Stays 0 when the school is not in schoolIdList or its call type is
                            // neither 1 nor 2.
                            int schoolType = 0;
                            if(schoolIdList.contains(sm.schoolId)){
                                int index = schoolIdList.indexOf(sm.schoolId);
                                if(schoolTypeList.get(index) == 1){
                                    schoolType = 1;
                                }else if(schoolTypeList.get(index) == 2){
                                    schoolType = 2;
                                }
                            }
                            if(sm.studentTeachers != null && sm.studentTeachers.size()>0){
                                // Teachers are appended only for call type 1 or 2, and only type 1
                                // also sets the call type on the friend's own model.
                                if(schoolType>0){
                                    if(schoolType == 1){
                                        sm.setCallType(schoolType);
                                    }
                                    mDataList.addAll(sm.studentTeachers);
                                }
                            }
                        }
                    }
                }
                // Publishes the same list object, so later refreshes here also change what
                // GlobalMessageData returns.
                GlobalMessageData.instance().setContactList(mDataList);
                if(null == mAdater){
                    // Row clicks pass an adapter position that is used directly as an index into
                    // mDataList, so the adapter and the list must stay in step.
                    mAdater = new FamilyContactSortAdapter(getContext(), mDataList);

                    mAdater.setOnChatBtnClickListener(new FamilyContactSortAdapter.OnChatBtnClickListener(){

                        @Override
                        public void onChatBtnClick(View v, int position) {
                            Intent intent = new Intent(getContext(),FriendChatActivity.class);
                            SortModel model = mDataList.get(position);
                            FriendBean bean = new FriendBean(model.name,model.photo,model.friendId);
                            intent.putExtra("friend_bean", bean);
                            // Request code 0 marks the result that comes back when the chat screen
                            // closes.
                            startActivityForResult(intent,0);
                        }
                    });
                    mAdater.setOnPhoneBtnClickListener(new FamilyContactSortAdapter.OnPhoneBtnClickListener(){

                        @Override
                        public void onPhoneBtnClick(View v, int position) {
                            SortModel model = mDataList.get(position);
                            dialPhone(model.phone);
                        }
                    });
                    recyclerView.setAdapter(mAdater);
                } else {
                    mAdater.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String error) {
                // On a first-load failure there is no adapter yet and the list was already cleared
                // before the request.
                if(null != mAdater){
                    mDataList.clear();
                    mAdater.notifyDataSetChanged();
                }
                hideProgressDialog();
            }
        });
    }

    /**
     * Checks the permission before the number, so a missing permission stops the call even when
     * the number is valid. After granting, the user has to tap again, because the request only
     * returns its result through request code 200.
     */
    private void dialPhone(String number) {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showShortToast("请允许应用拨打电话权限");
            List<String> permissionsList = new ArrayList<>();
            permissionsList.add(Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(getActivity(), permissionsList.toArray(new String[permissionsList.size()]), 200);
            return;
        }

        // A null or empty number shows a notice instead of starting a call.
        if(number==null || number.isEmpty()){
            ToastUtils.showLongToast("未关联电话号码");
            return;
        }
        // ACTION_CALL places the call at once, without showing the dialer first.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+number));
        startActivity(intent);
    }
}
