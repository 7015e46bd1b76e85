/*
 * Lets the user pick a flower template and returns its badges to the calling screen. onCreate sets
 * up the title bar and list, reads from the intent the badges the caller already has, and fetches
 * the school's template list. Tapping a template's import button fetches that template's badges by
 * id. Any of those badges that duplicate a held badge are dropped, the rest are filled in from the
 * global flower library, and the result is returned before the activity finishes.
 */
package com.evtator.smartcampus.flower;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.util.GlobalUtil;
import com.evtator.inforelease.util.LogHelper;
import com.evtator.inforelease.util.ToastUtils;
import com.evtator.smartcampus.network.SmartCampusUrlUtils;
import com.evtator.smartcampus.utils.MyBundleName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportTemplateActivity extends CustomTitleActivity {
    private String TAG = ImportTemplateActivity.class.getSimpleName();


    private ListView templateLv;
    private List<FlowerTemplateBean> templateBeans = new ArrayList<FlowerTemplateBean>();
    private FlowerTemplateAdapter mAdapter;
    /**
     * Badges the caller already holds, read from the intent under BADGE_INFO_LIST. This is null
     * when the extra is absent, which turns off the duplicate check.
     */
    private ArrayList<BadgeInfo> badgeList;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_template_layout);
        initView();
        initData();
    }

    // ---------------------init---------------------------
    private void initView() {
        initTitleBar("导入模板");
        setTitleBackground(getResources().getDrawable(R.color.blue1));
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        templateLv = (ListView) findViewById(R.id.template_lv);
    }

    private void initData() {
        badgeList = (ArrayList<BadgeInfo>) getIntent().getSerializableExtra(MyBundleName.BADGE_INFO_LIST);
        getFlowerTemplateData();

    }

    private void getFlowerTemplateData() {
        // Clearing first keeps a repeated call from appending a second copy of the templates.
        templateBeans.clear();
        showProgressDialog();
        String urlString = SmartCampusUrlUtils.getFlowerTemplateUrl(GlobalUtil.instance().getSchoolId());
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                JSONArray jsonArray = response.optJSONArray("datas");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        FlowerTemplateBean mFlowerTemplateBean = new FlowerTemplateBean(jsonObject);
                        templateBeans.add(mFlowerTemplateBean);
                    }
                }
                //填充数据
                mAdapter = new FlowerTemplateAdapter(ImportTemplateActivity.this,templateBeans);

                mAdapter.setOnImportClickListener(new FlowerTemplateAdapter.OnImportClickListener() {
                    @Override
                    public void onImportClick(int position) {
                        // The position indexes templateBeans, the same list the adapter shows, so
                        // it maps straight to the tapped template's id.
                        int temp_id = templateBeans.get(position).id;
                        getFlowerTemplateDetailsData(temp_id);
                    }
                });

                templateLv.setAdapter(mAdapter);


                hideProgressDialog();
            }

            @Override
            public void onError(String msg) {
                hideProgressDialog();
                ToastUtils.showLongToast(msg);
            }
        });

    }

    private void getFlowerTemplateDetailsData(int id) {
        showProgressDialog();

        String urlString = SmartCampusUrlUtils.getFlowerTemplateDetailsUrl(id);
        LogHelper.d("urlString=" + urlString);
        Net.instance().getJson(urlString, new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                LogHelper.d("response=" + response);
                JSONArray jsonArray = response.optJSONArray("datas");
                ArrayList<OftenBadgeBean> mOftenBadgeBeanList = new ArrayList<OftenBadgeBean>();
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Each item is parsed with the flag true. A missing datas array yields an
                        // empty list, which still reaches addOftenFlower and produces an empty
                        // result.
                        OftenBadgeBean mBadgeRemarkBean = new OftenBadgeBean(jsonObject, true);
                        mOftenBadgeBeanList.add(mBadgeRemarkBean);
                    }
                }
                //填充数据
                addOftenFlower(mOftenBadgeBeanList);
                hideProgressDialog();
            }

            @Override
            public void onError(String msg) {
                hideProgressDialog();
                ToastUtils.showLongToast(msg);
            }
        });
    }

    private void addOftenFlower(ArrayList<OftenBadgeBean> mOftenBadgeBeanList) {

        // A template badge counts as a duplicate when some held badge has the same badgeTitleId,
        // an equal badgeRemark and the same bonuspoint. Duplicates are collected first and removed
        // afterwards, so the nested loops never see the list shrink.
        List<OftenBadgeBean> repetitionBeans = new ArrayList<OftenBadgeBean>();

        if (badgeList != null) {
            for (int i = 0; i < badgeList.size(); i++) {
                for (int j = 0; j < mOftenBadgeBeanList.size(); j++) {
                    if (badgeList.get(i).badgeTitleId == mOftenBadgeBeanList.get(j).badgeTitleId && badgeList.get(i).badgeRemark.equals(mOftenBadgeBeanList.get(j).badgeRemark) && badgeList.get(i).bonuspoint == mOftenBadgeBeanList.get(j).bonuspoint) {
                        repetitionBeans.add(mOftenBadgeBeanList.get(j));
                    }
                }
            }
        }
        //移除重复元素
        if (repetitionBeans.size() > 0) {
            for (int i = 0; i < repetitionBeans.size(); i++) {
                mOftenBadgeBeanList.remove(repetitionBeans.get(i));
            }
        }

        //小红花总库
        ArrayList<Badge> mList = BadgeInfoUtil.getFlowerList();
        ArrayList<OftenBadgeBean> mBadgeList = new ArrayList<OftenBadgeBean>();
        for (int i = 0; i < mOftenBadgeBeanList.size(); i++) {
            if (mList != null) {
                for (int j = 0; j < mList.size(); j++) {
                    if (mOftenBadgeBeanList.get(i).badgeId == mList.get(j).id) {
                        mOftenBadgeBeanList.get(i).imgUrl = mList.get(j).imgUrl;
                        mOftenBadgeBeanList.get(i).prop = mList.get(j).prop;
                        mOftenBadgeBeanList.get(i).badgeName = mList.get(j).name;
                        mBadgeList.add(mOftenBadgeBeanList.get(i));
                    }
                }
            }
        }

        // The result carries the list under "badge_infos" with RESULT_OK, and finish runs right
        // away, so the caller receives it in onActivityResult.
        Intent BadgeInfoIntent = new Intent();
        Bundle BadgeInfoBundle = new Bundle();
        BadgeInfoBundle.putSerializable("badge_infos", mBadgeList);
        BadgeInfoIntent.putExtras(BadgeInfoBundle);
        setResult(RESULT_OK, BadgeInfoIntent);
        finish();


    }


}
