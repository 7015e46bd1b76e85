/*
 * Shows one remark record passed in the launching Intent under the key "RemarksBean": class name,
 * rating item, remark text, time and a grid of its pictures. onCreate runs initView before
 * initData, because initData writes into the views that initView looks up. Tapping a grid picture
 * opens a preview screen with a copy of all picture URLs and the tapped index.
 */
package com.evtator.smartcampus.schoolcompare.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.deviceRepair.adapter.RepairDevicePicAdapter;
import com.evtator.smartcampus.deviceRepair.json.RepairFileBean;
import com.evtator.smartcampus.flower.RemarkImagePreviewActivity;
import com.evtator.smartcampus.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：项目备注详情
 */
public class ProjectRemarksDetailsActivity extends CustomTitleActivity {

    private TextView letterType;
    private TextView letterTitle;
    private TextView letterContent;
    private TextView letterTime;
    private NoScrollGridView picGv;

    /**
     * Set only in initData from the Intent; the click handler reads it later and allows it to be
     * null.
     */
    private ProjectRemarksBean mProjectRemarksBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remarks_details_layout);

        initView();
        initData();
    }

    private void initView() {
        initTitleBar("班级评价详情");

        letterType = findViewById(R.id.letter_type);
        letterTitle = findViewById(R.id.letter_title);
        letterContent = findViewById(R.id.letter_content);
        picGv = findViewById(R.id.pic_gv);
        letterTime = findViewById(R.id.letter_time);

        picGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ProjectRemarksDetailsActivity.this, RemarkImagePreviewActivity.class);

                Bundle bundle = new Bundle();
                // A fresh ArrayList is filled because putStringArrayList takes an ArrayList, while
                // urlList is declared only as a List.
                ArrayList<String> fileList = new ArrayList<String>();

                if(mProjectRemarksBean!=null && mProjectRemarksBean.urlList != null) {
                    for(int i = 0; i < mProjectRemarksBean.urlList.size();i++) {
                        fileList.add(mProjectRemarksBean.urlList.get(i));
                    }
                }
                bundle.putStringArrayList("badge_remark_pic_list", fileList);
                // The grid position works as an index into fileList because the grid adapter gets
                // one entry per URL, in the same order.
                bundle.putInt("badge_remark_pic_position", position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The launching Intent must carry the bean under this key, since every line below reads
        // its fields.
        mProjectRemarksBean = (ProjectRemarksBean) getIntent().getSerializableExtra("RemarksBean");

        letterType.setText(mProjectRemarksBean.className);
        letterTitle.setText(mProjectRemarksBean.ratingItemName);
        letterContent.setText("备注信息: " + mProjectRemarksBean.remark);
        letterTime.setText("时间: " + mProjectRemarksBean.scoreTime);

        // With no pictures no adapter is set and the grid stays empty; each URL is wrapped in a
        // RepairFileBean because the reused grid adapter takes that type.
        if (mProjectRemarksBean.urlList != null) {
            if (mProjectRemarksBean.urlList.size() > 0) {
                List<RepairFileBean> repairHistoryList = new ArrayList<>();
                for (int j = 0; j < mProjectRemarksBean.urlList.size(); j++) {
                    RepairFileBean repairFileBean = new RepairFileBean();
                    repairFileBean.url = mProjectRemarksBean.urlList.get(j);
                    repairHistoryList.add(repairFileBean);
                }
                RepairDevicePicAdapter pictureAdapter = new RepairDevicePicAdapter(ProjectRemarksDetailsActivity.this, repairHistoryList);
                picGv.setAdapter(pictureAdapter);
            }
        }
    }
}
