/*
 * Shows a school's teachers as a letter-indexed contact list, with actions to open a chat or place
 * a call, and a tag filter that reloads the list. The view is built in onCreateView and initView,
 * which runs initData to load teachers through getTeacherList. On success, names get an index
 * letter, are sorted and are bound to a new adapter; then getTeacherTabList loads the filter tags
 * and hides the progress dialog. The filter popup reads and writes filtrateTabList and selIds, and
 * reloads teachers with the chosen tag ids. Side-bar letter touches scroll the list to the first
 * contact under that letter.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.common.BaseFragment;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.PinyinUtils;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.communicine.adapter.ContactSortAdapter;
import com.evtator.smartcampus.communicine.json.FiltrateTabBean;
import com.evtator.smartcampus.communicine.json.FriendBean;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;
import com.evtator.smartcampus.view.ContactsFiltratePopWin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The side bar calls back into setLetterVisibility and setLetter while the user drags over it, so
 * this class doubles as its touch listener.
 */
public class CampusContactsListFragment extends BaseFragment implements SideBarView.LetterTouchListener {

    private RelativeLayout contactsRl;
    private RecyclerView recyclerView;
    private ContactSortAdapter mAdater;
    /**
     * Reassigned on every successful load; the chat and phone click handlers read this field at
     * click time and index it by adapter position, so it must stay in the same order as the data
     * handed to the adapter.
     */
    private List<SortModel> mDataList = new ArrayList<>();
    private PinyinComparator mComparator = new PinyinComparator();
    private TextView nameText;
    private RelativeLayout filtrateBtn;// 检索按钮
    /**
     * Holds the activity window attributes, reused to dim the window while a popup is open and to
     * restore alpha to 1 on dismiss.
     */
    private WindowManager.LayoutParams params;
    private PhonePopWin phonePopWin;
    /**
     * Only the entries with teacherVisible == 1; popOnClickListener indexes this list by the
     * tapped row.
     */
    private ArrayList<FriendBean> friendBeanList = new ArrayList<>();
    /**
     * Filter tags that have at least one child; the filter popup marks children as selected and
     * onFiltrate reads those flags back.
     */
    private List<FiltrateTabBean> filtrateTabList = new ArrayList<>();
    /**
     * Ids of the currently selected tag children, passed to the popup so it can show the active
     * selection.
     */
    private List<Integer> selIds = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campus_contacts_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        contactsRl = view.findViewById(R.id.contacts_rl);
        SideBarView sideBar = view.findViewById(R.id.sidebar);
        sideBar.setLetterTouchListener(this);
        recyclerView = view.findViewById(R.id.recycler_view);
        nameText = view.findViewById(R.id.tv_letter_show);
        filtrateBtn = view.findViewById(R.id.tv_class_linear);
        filtrateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFiltratePopWin();
            }
        });
        initData();
    }

    /**
     * Opens the tag filter under the filter button and dims the window to 0.8 until the popup is
     * dismissed.
     */
    private void showFiltratePopWin() {
        ContactsFiltratePopWin pop = new ContactsFiltratePopWin(getContext());
        pop.setData(filtrateTabList, selIds);
        pop.showAsDropDown(filtrateBtn, 0, 0);
        params = getOwnActivity().getWindow().getAttributes();
        params.alpha = 0.8f;
        getOwnActivity().getWindow().setAttributes(params);
        pop.setOnFiltrateListener(new ContactsFiltratePopWin.OnFiltrateListener() {
            @Override
            public void onFiltrate() {
                // Rebuilt from scratch on each filter action, so ids that were unselected in the
                // popup drop out.
                selIds.clear();
                List<List<Integer>> allList = new ArrayList<>();
                boolean isSel = false;
                for (int j = 0; j < filtrateTabList.size(); j++) {
                    FiltrateTabBean tabBean = filtrateTabList.get(j);
                    List<Integer> curList = new ArrayList<>();
                    for (int k = 0; k < tabBean.childrenList.size(); k++) {
                        if (tabBean.childrenList.get(k).isSel) {
                            curList.add(tabBean.childrenList.get(k).id);
                            selIds.add(tabBean.childrenList.get(k).id);
                            isSel = true;
                        }
                    }
                    // Each tab adds a list, even an empty one; an empty list adds nothing to the
                    // tag string below.
                    allList.add(curList);
                }

                // The ids within a tab are joined by commas and every tab's group ends in a
                // semicolon. For example, with 3 and 5 selected in the first tab, none in the
                // second and 7 in the third, the string is "3,5;7;". With nothing selected, the
                // list reloads unfiltered.
                if (isSel) {
                    String tagStr = "";
                    for (int j = 0; j < allList.size(); j++) {
                        List<Integer> curList = allList.get(j);
                        for (int k = 0; k < curList.size(); k++) {
                            if (k == curList.size() - 1) {
                                tagStr = tagStr + curList.get(k) + ";";
                            } else {
                                tagStr = tagStr + curList.get(k) + ",";
                            }
                        }
                    }
                    getTeacherList(tagStr);
                } else {
                    getTeacherList(null);
                }
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getOwnActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getOwnActivity().getWindow().setAttributes(params);
            }
        });
    }

    private void initData() {
        getTeacherList(null);
    }

    /**
     * A null idsStr asks for the school's whole teacher list; otherwise the tag string from
     * onFiltrate goes into the URL. The progress dialog shown here is hidden by getTeacherTabList,
     * which runs after both success and error, or directly when the result is null.
     */
    private void getTeacherList(String idsStr) {
        showProgressDialog();
        String url = SmartCampusUrlUtils.getSchoolTeacherListUrl(GlobalData.instance().getSchoolId(), idsStr);
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result == null) {
                    // A null result returns before getTeacherTabList runs, so the progress dialog
                    // shown in getTeacherList is hidden here.
                    hideProgressDialog();
                    return;
                }
                // Cleared first so a filtered reload does not keep contacts from the previous
                // result.
                mDataList.clear();
                List<SortModel> tempList = new ArrayList<>();
                JSONArray data = result.optJSONArray("datas");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        // Entries that are not JSON objects are skipped rather than turned into
                        // empty models.
                        if (data.optJSONObject(i) != null) {
                            SortModel sortModel = new SortModel(data.optJSONObject(i));
                            tempList.add(sortModel);
                        }
                    }
                }

                //根据拼音设置首字母
                mDataList = setFilledData(tempList);

                //缓存联系人列表
                GlobalMessageData.instance().setContactList(mDataList);
                Collections.sort(mDataList, mComparator);

                // A new adapter is built and attached on every load, so the side-bar lookup in
                // setLetter always uses the latest data.
                mAdater = new ContactSortAdapter();
                mAdater.isFamily = true;
                mAdater.setOnChatBtnClickListener(new ContactSortAdapter.OnChatBtnClickListener() {
                    @Override
                    public void onChatBtnClick(View view, int position) {
                        Intent intent = new Intent(getContext(), FriendChatActivity.class);
                        // Position comes from the adapter, which was filled from mDataList after
                        // sorting, so the same index picks the tapped contact.
                        SortModel model = mDataList.get(position);
                        FriendBean friendBean = new FriendBean(model.name,
                                SmartCampusUrlUtils.getUserImageUrl("" + model.friendId),
                                model.friendId);
                        intent.putExtra("friend_bean", friendBean);
                        intent.putExtra("msgType", 1);
                        startActivityForResult(intent, 0);
                    }
                });

                mAdater.setOnPhoneBtnClickListener(new ContactSortAdapter.OnPhoneBtnClickListener() {
                    @Override
                    public void onPhoneBtnClick(View view, int position) {
                        SortModel model = mDataList.get(position);
                        dialPhone(model.phone);
                    }
                });

                RecyclerViewUtil.init(getContext(), recyclerView, mAdater);
                if (mAdater != null) {
                    mAdater.initData(mDataList);
                }

                // Tags are fetched only after the teacher request has finished, so their callback
                // is where the progress dialog is hidden.
                getTeacherTabList();
            }

            @Override
            public void onError(String message) {
                // The adapter exists only after an earlier successful load; in that case the stale
                // rows are cleared so a failed filter does not leave old results on screen.
                if (mAdater != null) {
                    mDataList.clear();
                    mAdater.initData(mDataList);
                }
                ToastUtils.showLongToast(message);
                getTeacherTabList();
            }
        });
    }

    //获取老师标签列表
    private void getTeacherTabList() {
        // Cleared before the request so that each teacher reload does not append a second copy of
        // the tags.
        filtrateTabList.clear();
        String url = SmartCampusUrlUtils.getTeacherTagListUrl(GlobalData.instance().getSchoolId());
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result != null) {
                    JSONArray tabList = result.optJSONArray("tagList");
                    if (tabList != null) {
                        for (int i = 0; i < tabList.length(); i++) {
                            FiltrateTabBean tabBean = new FiltrateTabBean(tabList.optJSONObject(i));
                            // Tags without children have nothing to select in the popup, so they
                            // are left out.
                            if (tabBean.childrenList != null && tabBean.childrenList.size() > 0) {
                                filtrateTabList.add(tabBean);
                            }
                        }
                    } else {
                        ToastUtils.showLongToast("标签数据为空");
                    }
                }
                // Reached for a null result as well, so the dialog is always hidden once this
                // request returns successfully.
                hideProgressDialog();
            }

            @Override
            public void onError(String message) {
                hideProgressDialog();
                ToastUtils.showLongToast(message);
            }
        });
    }

    /**
     * Without the CALL_PHONE permission, this asks for it with request code 200 and returns
     * without dialing. With the permission, an empty or null number shows a toast instead of
     * starting ACTION_CALL.
     */
    private void dialPhone(String phone) {
        int checkCallPhonePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE);
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            ToastUtils.showShortToast("请允许应用拨打电话权限");
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.CALL_PHONE);
            ActivityCompat.requestPermissions(getActivity(), permissionList.toArray(new String[permissionList.size()]), 200);
            return;
        }
        if (phone != null && !phone.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } else {
            ToastUtils.showLongToast("未关联电话号码");
        }
    }

    /**
     * Keeps only beans whose teacherVisible is 1, shows them in a bottom-centred phone popup and
     * dims the window to 0.7 until the popup closes. A null list does nothing.
     */
    private void showPopWin(ArrayList<FriendBean> beanList, String title) {
        if (beanList == null) {
            return;
        }
        friendBeanList.clear();
        for (int i = 0; i < beanList.size(); i++) {
            if (beanList.get(i).teacherVisible == 1) {
                friendBeanList.add(beanList.get(i));
            }
        }
        phonePopWin = new PhonePopWin(getContext(), popOnClickListener, friendBeanList, title);
        phonePopWin.showAtLocation(contactsRl, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        phonePopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    private PhonePopWin.OnPhoneClickListener popOnClickListener = new PhonePopWin.OnPhoneClickListener() {
        @Override
        public void onItemClickListener(int pos) {
            // Guards against a position outside the filtered list before dialing.
            if (null != friendBeanList && friendBeanList.size() > pos) {
                dialPhone(friendBeanList.get(pos).phone);
            }
        }

        @Override
        public void onCancelListener() {

        }
    };

    @Override
    public void setLetterVisibility(int visibility) {
        if (null != nameText) {
            nameText.setVisibility(visibility);
        }
    }

    /**
     * Maps the touched letter to the adapter's first position for that section. -1 means no
     * contact has that letter, so the list stays where it is. An offset of 0 puts that row at the
     * top of the view.
     */
    @Override
    public void setLetter(String letter) {
        if (null != mAdater && null != letter) {
            nameText.setText(letter);
            char firstChar = letter.charAt(0);
            int position = mAdater.getPositionForSection(firstChar);

            if (position != -1) {
                LinearLayoutManager lm = ( LinearLayoutManager) recyclerView.getLayoutManager();
                lm.scrollToPositionWithOffset(position,0);
            }
        }
    }

    /**
     * 为ListView填充数据
     */
    private ArrayList filledData(List date) {
        ArrayList<SortModel> mSortList = new ArrayList<>();
        int len = date.size();
        for (int i = 0; i < len; i++) {
            SortModel sortModel = new SortModel();
            sortModel.name = (String) date.get(i);

            // 汉字转换成拼音
            String pinyin = PinyinUtils.getSurnamePinyin((String) date.get(i));
            // Uses the first character in upper case, so a pinyin of "zhang" gives "Z".
            String sortString = pinyin.trim().substring(0, 1).toUpperCase();

            // 判断首字母是否是英文字母
            if (PinyinUtils.letterList1.contains(sortString) || PinyinUtils.letterList2.contains(sortString)) {
                sortModel.letter = sortString;
            } else {
                sortModel.letter = "#";
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }


    /**
     * 为RecyclerView填充数据
     */
    private List setFilledData(List<SortModel> date) {
        // 汉字转换成拼音
        int len = date.size();
        for (int i = 0; i < len; i++) {
            String pinyin = PinyinUtils.getSurnamePinyin(date.get(i).name);
            String sortString = pinyin.trim().isEmpty() ? "#" : pinyin.trim().substring(0, 1).toUpperCase();

            // 判断首字母是否是英文字母
            if (PinyinUtils.letterList1.contains(sortString) || PinyinUtils.letterList2.contains(sortString)) {
                date.get(i).letter = sortString;
            } else {
                date.get(i).letter = "#";
            }
        }
        return date;

    }
}
