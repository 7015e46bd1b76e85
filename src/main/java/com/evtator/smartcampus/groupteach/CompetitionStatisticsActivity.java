/*
 * Shows two histograms of team competition results, one of scores and one of times, from a
 * TeamBean list passed in the launching intent under team_data_list. onCreate runs initView before
 * initData because initData feeds both histogram views, which must be found first. initData ranks
 * teams by score on a copy and writes each rank back onto the shared beans, leaving the list in
 * its received order. The title bar's more button opens a popup menu whose three entries only
 * dismiss it.
 */
package com.evtator.smartcampus.groupteach;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.view.CompetitlonHistogramView;
import com.evtator.widgets.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CompetitionStatisticsActivity extends CustomTitleActivity {
    private static final String TAG = "CompetitionStatisticsActivity";

    private CompetitlonHistogramView contestScoreHView;
    private CompetitlonHistogramView contestTimeHView;

    private ArrayList<TeamBean> teamDataList;
    private PopupWindow mPopupWindow;
    private  View popView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_competition_statistics);
        initView();
        initData();
    }

    private void initView(){
        initTitleBar("竞赛统计");
        setTitleBackground(getResources().getDrawable(R.color.title_bg_black));

        setTitleNextImageBtnClickListener(R.drawable.ic_more,new View.OnClickListener(){
            @Override
            public void onClick(View view){
                showPopupMenu(view);
            }
        });

        setMoveBackEnable(false);

        contestScoreHView = (CompetitlonHistogramView)findViewById(R.id.contest_score_histogram_view);
        contestScoreHView.setLineShow(false);
        contestScoreHView.setXYUnit("小组","得分");
        contestScoreHView.setColorType(1);

        contestTimeHView = (CompetitlonHistogramView)findViewById(R.id.contest_time_histogram_view);
        contestTimeHView.setLineShow(false);
        contestTimeHView.setXYUnit("小组","时间/s");
        contestTimeHView.setColorType(2);

        popView = getLayoutInflater().inflate(R.layout.competitlon_menu_layout, null);
        mPopupWindow = new PopupWindow(popView,dp2px(160), dp2px(130));
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set alongside setOutsideTouchable so that a touch outside the
        // popup dismisses it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initData(){
        // A missing extra leaves the list null and routes to the empty-data toast instead of the
        // histograms.
        teamDataList = (ArrayList<TeamBean>) getIntent().getSerializableExtra("team_data_list");
        if(teamDataList != null){
            // The copy holds the same TeamBean objects, so sorting it leaves teamDataList in its
            // original order while the ranks set below land on the shared beans.
            ArrayList<TeamBean> copyTList = new ArrayList<TeamBean>();
            for(int i=0; i<teamDataList.size(); i++){
                copyTList.add(teamDataList.get(i));
            }
            copyTList = getRankList(copyTList);
            // Rank is the 1-based index of the team's name in the sorted copy; Collections.sort is
            // stable, so tied scores keep input order and get consecutive ranks. For scores 80,
            // 95, 80 the ranks are 2, 1, 3. Teams sharing a name all take the rank of the last
            // match.
            for(int i=0; i<teamDataList.size(); i++){
                for(int k=0; k<copyTList.size(); k++){
                    if(teamDataList.get(i).teamName.equals(copyTList.get(k).teamName)){
                        teamDataList.get(i).rank = k + 1;
                    }
                }
            }

            contestScoreHView.setGroupScoreData(teamDataList);
            contestTimeHView.setGroupScoreData(teamDataList);
        } else {
            Toast.makeText(CompetitionStatisticsActivity.this, "竞赛统计数据为空",
                    3000).show();
        }
    }

    private ArrayList<TeamBean> getRankList(ArrayList<TeamBean> team_data_list)
    {
        // Sorts descending by teamScore: a higher score compares as smaller and so comes first;
        // the list passed in is sorted in place and returned.
        Collections.sort(team_data_list, new Comparator<TeamBean>(){
            @Override
            public int compare(TeamBean t1, TeamBean t2) {
                if(t1.teamScore > t2.teamScore){
                    return -1;
                }else if(t1.teamScore == t2.teamScore){
                    return 0;
                }
                return 1;
            }
        });

        return team_data_list;
    }

    private void showPopupMenu(View v)
    {
        mPopupWindow.showAsDropDown(v);

        popView.findViewById(R.id.grade_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        popView.findViewById(R.id.term_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        popView.findViewById(R.id.teach_menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    private int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 0.75, 130dp is 97.5
        // and becomes 98 rather than 97.
        return (int) (getResources().getDisplayMetrics().density * dp + 0.5f);
    }

}
