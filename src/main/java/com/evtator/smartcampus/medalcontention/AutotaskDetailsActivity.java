/*
 * Shows the rules of an automatic medal task and one student's progress toward it. onCreate reads
 * the student, task and medal identifiers from the intent. initView then binds three text views
 * and calls initData, which fetches the task info and parses its "datas" object into an
 * AutotaskInfo. setData builds two sentences from that info, one for the award condition and one
 * for the student's current score and rank, and hands their pieces to TextViewUtil for two-color
 * styling.
 */
package com.evtator.smartcampus.medalcontention;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.MenuType;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.TextViewUtil;

import org.json.JSONObject;

/**
 * 颁章规则
 */
public class AutotaskDetailsActivity extends CustomTitleActivity {
    /**
     * Defaults to 0 when the intent lacks the extra; it is sent in the request as text, so 0
     * becomes "0".
     */
    private int sId = 0;
    private String taskId = "";
    private String studentName = "";
    private String medalName = "";
    private String medalId;

    private AutotaskInfo autotaskInfo;

    private String taskName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_task_details_layout);

        if (getIntent() != null) {
            sId = getIntent().getIntExtra("sId", 0);
            studentName = getIntent().getStringExtra("studentName");
            medalName = getIntent().getStringExtra("medalName");
            taskId = getIntent().getStringExtra("taskId");
            medalId = getIntent().getStringExtra("medalId");
        }

        // Runs after setContentView because initView looks up views in that layout; it also starts
        // the network request.
        initView();
    }

    private TextView contentTv;
    private TextView contentTv2;
    private TextView validityTv;

    private void initView() {
        initTitleBar("颁章规则和完成进度");

        validityTv = (TextView)findViewById(R.id.validity_tv);
        contentTv = (TextView)findViewById(R.id.content_tv);
        contentTv2 = (TextView)findViewById(R.id.content_tv2);

        initData();
    }

    private void initData() {
        String requestUrl = SmartCampusUrlUtils.getAutotaskInfoUrl(sId + "", taskId, medalId);
        // Both the success and the error callbacks hide this dialog, so it does not stay on screen
        // after a reply.
        showProgressDialog();
        Net.instance().getJson(requestUrl, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response="+response);
                hideProgressDialog();
                if (response == null) {
                    return;
                }

                JSONObject data = response.optJSONObject("datas");
                // If "datas" is missing, nothing is shown, as for a null response.
                if (data == null) {
                    return;
                }
                autotaskInfo = new AutotaskInfo(data);
                // The task name comes from the server reply and appears in brackets in the rule
                // sentence.
                taskName = autotaskInfo.name;
                setData();
            }

            @Override
            public void onError(String errorInfo) {
                ToastUtils.showLongToast(errorInfo);
                hideProgressDialog();
            }
        });
    }

    private void setData() {
        if (autotaskInfo != null) {
            validityTv.setText("任务有效期:"+autotaskInfo.startDate + "~" + autotaskInfo.endDate);
            String usualScoreType = "";
            if (autotaskInfo.badgelist != null) {
                // Wraps each badge title in curly quotes and separates them with 、, so titles A
                // and B give “A”、“B”; an empty list leaves the string empty.
                for (int i = 0; i < autotaskInfo.badgelist.size(); i++) {
                    if(i==0) {
                        usualScoreType = usualScoreType + "“"+autotaskInfo.badgelist.get(i).title+"”";
                    }else {
                        usualScoreType = usualScoreType +"、"+ "“"+autotaskInfo.badgelist.get(i).title+"”";
                    }
                }
            }

            String info_S1 = "";
            String info_C1 = "";

            String info_S2 = "";
            String info_C2 = "";

            String info_S3 = "";


            // Picks the wording from whichever thresholds are positive. With issueScore 50,
            // issueNum 10 and autoIssueTypeName 年级, both parts combine into ...总积分达到 50，且在年级排名前 10
            // followed by info_S3. When only one is positive, just that threshold fills info_C1.
            // When neither is, info_S1 and info_C1 stay empty and only the trailing sentence
            // remains.
            if (autotaskInfo.issueNum > 0 && autotaskInfo.issueScore > 0) {
                info_S1 = "在【"+taskName+"】有效期内，获得 "+usualScoreType+" "+MenuType.MENU_FLOWER_TITLE+"总积分达到 ";
                info_C1 = autotaskInfo.issueScore+"";
                info_S2 = "，且在"+autotaskInfo.autoIssueTypeName + "排名前 ";
                info_C2 = autotaskInfo.issueNum+"";
            } else if (autotaskInfo.issueNum > 0) {
                info_S1 = "在【"+taskName+"】有效期内，获得 "+usualScoreType+" "+MenuType.MENU_FLOWER_TITLE+"总积分达到"+autotaskInfo.autoIssueTypeName + "排名前 ";
                info_C1 = autotaskInfo.issueNum+"";
            } else if (autotaskInfo.issueScore > 0) {
                info_S1 = "在【"+taskName+"】有效期内，获得 "+usualScoreType+" "+MenuType.MENU_FLOWER_TITLE+"总积分达到 ";
                info_C1 = autotaskInfo.issueScore+"";
            }
            info_S3 = " 的学生，即可得到获章的资格（最终获章学生名单由学校确定）。";

            // The text pieces are passed in the order S1, C1, S2, C2, S3, with a base color, a
            // second color and size 22 given once for all of them.
            TextViewUtil.setMedalTextViewColorSize(
                    Color.parseColor("#333333"),
                    Color.parseColor("#FF7430"),
                    contentTv,info_S1,info_C1,info_S2,info_C2,info_S3, 22);

            String stu = studentName + " 同学当前已获得" + MenuType.MENU_FLOWER_TITLE + "积分 ";
            String score = "";
            String rank = " 分。";
            String score2 = "";
            String rank2 = "";
            String rank22 = "";
            // A positive rank adds the task score and rank; with score 30, taskscore 12 and rank 3
            // the text reads ...积分 30 分，任务积分 12 分，年级排名第 3 。. Otherwise score becomes " 分。" and the
            // other parts stay empty, so the sentence ends after the total score.
            if (autotaskInfo.rank > 0) {
                score = " 分，任务积分 ";
                score2 = autotaskInfo.taskscore+"";
                rank2 = " 分，"+autotaskInfo.autoIssueTypeName + "排名第 ";
                rank22 = autotaskInfo.rank+" 。";
            } else {
                score = rank;
            }

            TextViewUtil.setMedal2TextViewColorSize(
                    Color.parseColor("#333333"),
                    Color.parseColor("#30A115"),
                    contentTv2,stu, autotaskInfo.score+"",score,score2,rank2,rank22, 22);
        }
    }
}
