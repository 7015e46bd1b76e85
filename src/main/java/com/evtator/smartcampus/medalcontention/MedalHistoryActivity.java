/*
 * Shows which medals one student obtained in a chosen grade, with a summary line of medal count
 * and total score. onCreate reads the student id and grade level, fills the title-bar spinner with
 * grades from gradeLevel down to 1, and fetches the history for the current grade. Each spinner
 * choice sets mSelGradeIndex and mSelGradeName and fetches again. Results go into medalBeanList,
 * which the list adapter shares, with obtained medals first; setTopText then formats the summary
 * and enlarges the count and score.
 */
package com.evtator.smartcampus.medalcontention;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.common.BaseActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.DensityUtil;
import com.evtator.inforelease.widget.CommonSpinnerView;
import com.evtator.inforelease.widget.EvtatorTitleBar;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.SizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedalHistoryActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = MedalHistoryActivity.class.getSimpleName();
    
    private EvtatorTitleBar mTitleBar = null;

    /**
     * Grade id being shown. It starts at the Intent's gradeLevel and is later taken from tagList.
     */
    private int mSelGradeIndex;

    private int studentId;
    /**
     * Name of the selected grade. It is used both in the summary text and by the list adapter, and
     * its length sets the span offsets in setTopText.
     */
    private String mSelGradeName ="";

    private TextView topTv;
    private ListView medalLv;
    
    private List<MedalHistoryInfoBean> medalBeanList = new ArrayList<MedalHistoryInfoBean>();
    private MedalHistoryGridViewAdapter mAdapter;
    private MedalHistoryLvAdapter mLvAdapter;

    /**
     * tagList.get(k) is the grade id for spinner position k, kept parallel to gradeList.
     */
    private ArrayList<Integer> tagList = new ArrayList<Integer>();    
    private ArrayList<String> gradeList;

    private GridView medalGridView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_medal_history_query_layout);
        
        Intent intent = getIntent();
        
        int studentId = intent .getIntExtra("studentId", 0);
        Log.i(TAG, "###### onCreate studentId = " + studentId);

        int gradeIndex = intent.getIntExtra("gradeLevel", 0);
        Log.i(TAG, "###### onCreate gradeIndex = " + gradeIndex);
        mSelGradeIndex = gradeIndex;
        this.studentId = studentId;
        
        mTitleBar = (EvtatorTitleBar) findViewById(R.id.class_title);
        
        initTitleBar(gradeIndex);
        
        
        
        topTv = (TextView) findViewById(R.id.top_tv);
        medalLv = (ListView) findViewById(R.id.medal_lv);
        mLvAdapter = new MedalHistoryLvAdapter(this, medalBeanList);
        // initTitleBar has already set mSelGradeName to the first spinner entry, so the adapter
        // starts with the matching grade name.
        mLvAdapter.gradeName = mSelGradeName;
        medalLv.setAdapter(mLvAdapter);
        getHistoryMedalListData(studentId, gradeIndex);
    }
    
    /**
     * Example with gradeIndex 3: gradeList becomes myGrade[2], myGrade[1], myGrade[0] and tagList
     * becomes 3, 2, 1, so position 0, selected here, matches the initial fetch of grade 3. With
     * gradeIndex 0 both lists stay empty and no grade name is chosen.
     */
    private void initTitleBar(int gradeIndex) {
        gradeList = new ArrayList<String>();
        for (int i = gradeIndex - 1; i >= 0; i--) {
            gradeList.add(ContentionConst.myGrade[i]);
            tagList.add(i+1);
        }
        
        mTitleBar.setCenterTitle("获章情况");
        
        mTitleBar.setSpinnerWidth(DensityUtil.dip2px(this, 100));
        mTitleBar.getSpinner().setData(gradeList);
        if (gradeList != null && gradeList.size() > 0) {
            mTitleBar.getSpinner().setSelIndex(0);
            mSelGradeName = gradeList.get(0);
        }
        
        mTitleBar.getSpinner().setOnItemSelectedListener(new CommonSpinnerView.OnItemSelectedListener() {
            
            @Override
            public void onItemSelected(int index) {
                mSelGradeIndex = tagList.get(index);
                mSelGradeName = gradeList.get(index);
                String strClickedGrade = ContentionConst.myGrade[index];
                
                Log.i(TAG, "###### mTitleBar onClick: strClickedGrade = " + strClickedGrade + " grade");
                
                getHistoryMedalListData(studentId, mSelGradeIndex);
                
            }
        });
        
        mTitleBar.setBackTitleView("", new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                // The slide animations come from the smartband R class, not from this module's R.
                overridePendingTransition(com.evtator.smartband.R.animator.slide_in_left,com.evtator.smartband.R.animator.slide_out_right);
            }
        });
    }

    /**
     * Empties the list and refreshes the adapter before the request, so old rows are not shown
     * while loading or after a failed fetch.
     */
    private void getHistoryMedalListData(int studentId, int gradeId) {

        String reqHistoryMedalList = SmartCampusUrlUtils.getHistoryMedalList(studentId, gradeId);
        medalBeanList.clear();
        mLvAdapter.notifyDataSetChanged();
        
        showProgressDialog();
        
        Net.instance().getJson(reqHistoryMedalList, new Net.JsonListener() {
            
            @Override
            public void onSuccess(JSONObject json) {
                hideProgressDialog();

                JSONArray datas = json.optJSONArray("datas");
                // When the response has no datas array, the list stays empty and the summary text
                // keeps its previous value.
                if (datas != null) {
                    int getCount = 0;
                    int totalScore = 0;
                    
                    List<MedalHistoryInfoBean> medalNotGetBeanList = new ArrayList<MedalHistoryInfoBean>();
                    
                    for (int i = 0; i < datas.length(); i++) {
                        JSONObject jsonObjectData = (JSONObject) datas.opt(i);
                        MedalHistoryInfoBean medalInfoBean = new MedalHistoryInfoBean(jsonObjectData);
                        
                        // Only obtained medals count toward getCount and totalScore. For example,
                        // obtained scores of 10 and 20 plus one medal not obtained give a count of
                        // 2 and a score of 30.
                        if (medalInfoBean.isGet == 1) {
                            medalBeanList.add(medalInfoBean);
                            getCount++;
                            totalScore += medalInfoBean.score;
                        } else {
                            medalNotGetBeanList.add(medalInfoBean);
                        }
                    }
                
                    // Appending the not-obtained list after the loop puts every obtained medal
                    // ahead of them, with each group in response order.
                    medalBeanList.addAll(medalNotGetBeanList);
                    
                    mLvAdapter.gradeName = mSelGradeName;
                    mLvAdapter.notifyDataSetChanged();

                    setTopText("" + getCount, "" + totalScore);
                }
                
            }
            
            @Override
            public void onError(String message) {
                hideProgressDialog();
                reportToast(message);
                // On failure the summary is reset to zero for the current grade name.
                setTopText("0", "0");
            }
        });
    }
    
    /**
     * Fills the medal_history_top_text format with grade name, count and score, then sets the
     * count and score to 18sp. The offsets assume the resource text has 4 characters other than
     * the grade name before the count, and 5 between the count and the score.
     */
    private void setTopText(String strCount, String strScore){
        String textFormat = getResources().getString(R.string.medal_history_top_text);
        String strTotalText = String.format(textFormat, mSelGradeName,strCount, strScore);
        int strScoreLength=strScore.length();
        int strCountLength = strCount.length();
        int gradeLen = mSelGradeName.length();
        int firstIndex = 4+gradeLen;
        // Example: a grade name of 2 characters, count "3" and score "120" give firstIndex 6 and a
        // count span of 6 to 7, then secondIndex 12 and a score span of 12 to 15.
        int secondIndex=firstIndex+strCountLength+5;
        int threeIndex=secondIndex+strScoreLength;
        SpannableStringBuilder style = new SpannableStringBuilder(strTotalText);
        style.setSpan(
                new AbsoluteSizeSpan(SizeUtils.sp2px(18)), 
                firstIndex, 
                firstIndex+strCountLength, 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(
                new AbsoluteSizeSpan(SizeUtils.sp2px(18)), 
                secondIndex, 
                threeIndex, 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        topTv.setText(style);
    }

    @Override
    public void onResume() {
        
        super.onResume();
    }

    @Override
    public void onClick(View v) {
    }
}
