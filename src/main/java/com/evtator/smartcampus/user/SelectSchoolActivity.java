/*
 * Lets the user search schools by part of their name and returns the tapped one as RESULT_OK
 * extras under EXTAR_SCHOOL_NAME_STR and EXTAR_SCHOOL_ID_INT. Every text edit and the confirm
 * button run filterSchool, which fetches the school list through GlobalData. It fills mValidNodes
 * and the adapter in the same order, so a tapped list position indexes straight into mValidNodes.
 * Only the confirm button shows a tip for input shorter than two characters.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.smartcampus.utils.SizeUtils;
import com.evtator.smartcampus.utils.SystemUtils;
import com.evtator.smartcampus.utils.TimeUtils;

import java.util.ArrayList;

public class SelectSchoolActivity extends BaseActivity {
    public static final String EXTAR_SCHOOL_NAME_STR = "school_name_str";
    public static final String EXTAR_SCHOOL_ID_INT = "school_id_int";
    ArrayAdapter<String> mAdapter = null;
    ListView mListview = null;
    EditText mSchoolEt = null;
    /**
     * Matches from the latest filter, kept in the adapter's row order.
     */
    ArrayList<SchoolNode> mValidNodes = new ArrayList<SchoolNode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_school);

        ImmersionBar.with(this)
                .statusBarColor(com.evtator.smartband.R.color.title_blue)
                .init();
        // Sizes the title view to the status-bar height, adding 15dp in the case below.
        LinearLayout titleBar = findViewById(R.id.common_title_v2);
        LinearLayout.LayoutParams params;
        // brand type 1 with a Huawei notch needs extra top padding
        if (SystemUtils.getBrandType() == 1 && SizeUtils.hasNotchAtHuawei()) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    SizeUtils.getStatusBarHeight() + SizeUtils.dp2px(15));
        }
        else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    SizeUtils.getStatusBarHeight());
        }
        titleBar.setLayoutParams(params);

        mSchoolEt = (EditText)findViewById(R.id.school_edittext);
        mSchoolEt.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Typing filters without the short-input tip, so each change that leaves two or
                // more characters starts another fetch.
                filterSchool(false);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            public void afterTextChanged(Editable s)
            {

            }

        });

        View btn = findViewById(R.id.back_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn = findViewById(R.id.confirmBtn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same filter as typing, but input under two characters shows a tip.
                filterSchool(true);
            }
        });

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1);
        mListview = (ListView) findViewById(R.id.listview);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a tap whose position has no matching node in mValidNodes.
                if (mValidNodes.size() > 0 && position < mValidNodes.size()) {
                    SchoolNode node = mValidNodes.get(position);
                    Intent intent = new Intent();
                    intent.putExtra(EXTAR_SCHOOL_NAME_STR,node.schoolname);
                    intent.putExtra(EXTAR_SCHOOL_ID_INT,node.schoolid);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    void filterSchool(boolean showTip) {
        final String schoolfilter = mSchoolEt.getText().toString();
        // Fewer than two characters returns before anything is cleared, so earlier results stay on
        // screen. For example, deleting back to one character leaves the last matches shown.
        if (schoolfilter == null || schoolfilter.length() < 2) {
            if (showTip) {
                reportToast("请至少输入两个字");
            }
            return;
        }

        // Cleared before the fetch, so the list is empty while the progress dialog is up.
        mValidNodes.clear();
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();

        showProgressDialog();
        // The callback reads GlobalData's mAllSchoolNodes rather than a value passed to it.
        GlobalData.instance().getAllSchoolNodes(new GlobalData.GetResult(){
            @Override
            public void successResult() {
                hideProgressDialog();

                if (GlobalData.instance().mAllSchoolNodes.size() > 0) {
                    ArrayList<String> allNames = new ArrayList<String>();
                    for (SchoolNode node : GlobalData.instance().mAllSchoolNodes) {
                        // Case-sensitive substring match against the typed text.
                        if (node.schoolname.contains(schoolfilter)) {
                            // Before the limit time from GlobalUtil, names containing "测试" are
                            // dropped. From the limit time on, every matching name is listed.
                            if(GlobalUtil.instance().getCurrentMillis() < TimeUtils.string2Millis(GlobalUtil.instance().getLimitTime())){
                                if(!node.schoolname.contains("测试")){
                                    mValidNodes.add(node);
                                    allNames.add(node.schoolname);
                                }
                            }else{
                                mValidNodes.add(node);
                                allNames.add(node.schoolname);
                            }
                            
                        }
                    }
                    // With no matches the adapter stays as cleared above, so the list shows
                    // nothing.
                    if (mValidNodes.size() > 0) {
                        mAdapter.clear();
                        mAdapter.addAll(allNames);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void failResult(String msg) {
                // A failed fetch only hides the progress dialog, and the list stays empty.
                hideProgressDialog();
            }
        });
    }
}
