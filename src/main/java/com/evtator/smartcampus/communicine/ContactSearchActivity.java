/*
 * Filters the contact list kept in GlobalMessageData as the user types, and shows the matches,
 * sorted with PinyinComparator, in a RecyclerView through ContactSortAdapter. onCreate builds the
 * adapter and its button listeners before initView hands the adapter to RecyclerViewUtil. Every
 * text change reruns setContactData over the whole stored list. searchContactList is refilled on
 * each run, and the button listeners index it by adapter position. The cancel button closes the
 * screen.
 */
package com.evtator.smartcampus.communicine;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.adapter.ContactSortAdapter;
import com.evtator.smartcampus.communicine.base.NewBaseActivity;
import com.evtator.smartcampus.communicine.json.SortModel;
import com.evtator.smartcampus.mainui.Ext;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
校通信
根据关键词查询联系人
 */
public class ContactSearchActivity extends NewBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private  ContactSortAdapter mAdater;
    /**
     * Rebuilt on every search. Adapter positions from the row buttons are looked up here, so it
     * must hold what the adapter was last given.
     */
    private List<SortModel> searchContactList = new ArrayList<>();
    private PinyinComparator mComparator = new PinyinComparator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_search_layout);

        Ext.fullScreen(this, false);

        // The adapter has to exist before initView runs, because initView passes it to
        // RecyclerViewUtil.init.
        mAdater = new ContactSortAdapter();
        mAdater.setOnChatBtnClickListener(new ContactSortAdapter.OnChatBtnClickListener() {
            @Override
            public void onChatBtnClick(View view ,int position) {
                // Both buttons only show a toast with the row's index letter; neither starts a
                // chat nor a call here.
                Toast.makeText(ContactSearchActivity.this ,searchContactList.get(position).letter,
                        1500).show();
            }
        });
        mAdater.setOnPhoneBtnClickListener(new ContactSortAdapter.OnPhoneBtnClickListener() {
            @Override
            public void onPhoneBtnClick(View view ,int position) {
                Toast.makeText(ContactSearchActivity.this ,searchContactList.get(position).letter,
                        1500).show();
            }
        });
        initView();

    }

    private void initView() {
        EditText searchEditText = (EditText) findViewById(R.id.search_et);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The cancel button id comes from the com.evtator.smartband R class, and onClick compares
        // against that same id.
        TextView cancelBtn = (TextView) findViewById(com.evtator.smartband.R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);//取消按钮点击监听事件

        RecyclerViewUtil.init(this ,recyclerView, mAdater);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is passed, so deleting back to an empty box clears the
                // results.
                setContactData(String.valueOf(s));
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 通讯录搜索功能
     * @param searchName 关键字查询
     */
    private void setContactData(String searchName) {
        searchContactList.clear();
        // Empty input clears the results instead of matching every contact.
        if(searchName == null || String.valueOf(searchName).isEmpty()) {
            if (mAdater != null) {
                mAdater.initData(searchContactList);
            }
            return;
        }

        List<SortModel> sortModelList = GlobalMessageData.instance().getContactList();
        // Only the first character of the query is compared, so typing "ab" gives the same results
        // as "a".
        String key = searchName.substring(0,1);

        // A contact matches when its trimmed name starts with the key, or when its index letter
        // equals the key as typed or upper-cased. For key "z", a contact with letter "Z" matches
        // through the upper-cased test.
        for (int i = 0; i < sortModelList.size(); i++) {
            String fristPinYin = sortModelList.get(i).name.trim();
            if (fristPinYin != null && !fristPinYin.isEmpty()) {
                if(fristPinYin.length() > 1) {
                    fristPinYin = fristPinYin.substring(0,1);
                }
            } else {
                fristPinYin = "";
            }
            //姓名首字与关键词首字相同，或拼音首字母相同，就加入到搜索列表
            if (fristPinYin.equals(key)
                    || sortModelList.get(i).letter.equals(key)
                    || sortModelList.get(i).letter.equals(String.valueOf(key).toUpperCase()) ) {
                searchContactList.add(sortModelList.get(i));
            }
        }
        // Matches are put in the same comparator order as the full contact list before they are
        // shown.
        Collections.sort(searchContactList, mComparator);

        if (mAdater != null) {
            mAdater.initData(searchContactList);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == com.evtator.smartband.R.id.cancel_btn) {//取消按钮点击事件
            finish();
        }
    }

}
