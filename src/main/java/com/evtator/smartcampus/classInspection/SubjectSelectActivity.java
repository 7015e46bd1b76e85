/*
 * Lets the user pick a subject from the school's lesson list and returns the choice to the calling
 * activity. onCreate sets the layout and calls initView, which sets up the vertical list, reads
 * the current subject from the subject_name extra and starts the request. On success the response
 * names fill mDatas and the current subject is preselected by its index. A click puts the chosen
 * name back under the same subject_name key with RESULT_OK and finishes the activity.
 */
package com.evtator.smartcampus.classInspection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.classInspection.adapter.SubjectSelectListAdapter;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.user.GlobalData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectSelectActivity extends CustomTitleActivity {

    private RecyclerView recyclerView;
    private ArrayList<String> mDatas = new ArrayList<>();
    /**
     * Subject already chosen by the caller; null when the extra is absent.
     */
    private String subjectName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subject_select_layout);
        initView();
    }
    private void initView(){
        initTitleBar("选择科目");
        recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        subjectName = getIntent().getStringExtra("subject_name");
        getSubjectData();
    }

    private void getSubjectData(){
        // Cleared first so that a repeated load does not append the names twice.
        mDatas.clear();
        String url = SmartCampusUrlUtils.getSchoolLessonListUrl(GlobalData.instance().getSchoolId());

        showProgressDialog();
        Net.instance().getJson(url, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject result) {
                hideProgressDialog();
                // A null result returns before any adapter is set, which leaves the list empty.
                if(null == result){
                    return;
                }
                JSONArray datasArray = result.optJSONArray("datas");
                if(null != datasArray){
                    int len = datasArray.length();
                    JSONObject obj = null;
                    for(int i=0;i<len;i++){
                        // Each element is cast to JSONObject, so every entry in datas is expected
                        // to be an object.
                        obj = (JSONObject) datasArray.opt(i);
                        String name = obj.optString("name");
                        mDatas.add(name);
                    }
                }
                int defaultsel = -1;
                if(null != subjectName){
                    // indexOf yields -1 when the name is not in the list, the same value used when
                    // no subject was passed.
                    defaultsel = mDatas.indexOf(subjectName);
                }
                SubjectSelectListAdapter adapter = new SubjectSelectListAdapter(SubjectSelectActivity.this, mDatas,defaultsel, new SubjectSelectListAdapter.OnItemListener() {
                    @Override
                    public void onItemClick(int pos) {
                        Intent intent = new Intent();
                        // Reads mDatas at click time; this is the same list the adapter was built
                        // from, so pos maps to the name shown.
                        intent.putExtra("subject_name", mDatas.get(pos));
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(String error) {
                // The dialog is hidden on both outcomes, and after an error the list stays empty.
                ToastUtils.showLongToast(error);
                hideProgressDialog();
            }
        });
    }
}
