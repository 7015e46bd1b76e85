/*
 * Loads one page of class dynamics for the group ids passed in the intent and shows them in a
 * two-line list. The response is parsed with the signed-in user's id. Each item becomes a row map,
 * while mDatas keeps the parsed item at the same index, so a tapped position maps straight back to
 * its files. The text file fills the first line, and every other file counts as a picture, both
 * for the second line and for the preview. A failed request or an empty result shows the empty
 * view.
 */
package com.evtator.inforelease.classinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.InfoReleaseApplication;
import com.evtator.inforelease.R;
import com.evtator.inforelease.json.ClassInfoListBean;
import com.evtator.inforelease.json.ClassInfoListBeanParser;
import com.evtator.inforelease.json.ClassInfoListdatasBean;
import com.evtator.inforelease.json.ClassInfoListfilesBean;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.net.UrlUtils;
import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class dynamics of the student's classes ("groupIDs"), newest first as the server gives
 * them: each item's text (files of type 315) and time; tapping an item previews its pictures,
 * where they can be saved.
 */
public class ClassInfoListActivity extends CustomTitleActivity {

    private static final int TEXT_FILE_TYPE = 315;

    /**
     * Kept index-aligned with mRows, which backs the adapter. Both lists are cleared and refilled
     * together.
     */
    private final List<ClassInfoListdatasBean> mDatas = new ArrayList<>();
    private final List<Map<String, String>> mRows = new ArrayList<>();
    private SimpleAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_info_list_layout);
        initTitleBar("班级动态");
        ListView listView = (ListView) findViewById(R.id.class_info_lv);
        mEmptyView = (TextView) findViewById(R.id.class_info_empty);
        // The keys "text" and "time" must match the keys put into the row maps in
        // getClassInfoList.
        mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
                new String[]{"text", "time"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                previewPictures(mDatas.get(position));
            }
        });
        // If the extra is missing, null is passed on to the address builder.
        getClassInfoList(getIntent().getStringExtra("groupIDs"));
    }

    private void getClassInfoList(String groupIds) {
        Net.builder(UrlUtils.getParentClassInfoListUrl(groupIds, 1, 20, 0, 0, null), null).setJsonListener(response -> {
            // With no signed-in user, the parser gets id 0.
            int userId = InfoReleaseApplication.authenobjData == null ? 0 : InfoReleaseApplication.authenobjData.userId;
            ClassInfoListBean bean = ClassInfoListBeanParser.parseClassInfoListBean(response, userId);
            mDatas.clear();
            mRows.clear();
            // bean.datas and each item's files list must be non-null here.
            for (ClassInfoListdatasBean data : bean.datas) {
                String text = "";
                int pictures = 0;
                for (ClassInfoListfilesBean file : data.files) {
                    if (file.filetypeid == TEXT_FILE_TYPE) {
                        // If an item has several text files, the last one wins.
                        text = file.content;
                    } else {
                        pictures++;
                    }
                }
                Map<String, String> row = new HashMap<>();
                row.put("text", text);
                // An item with 3 pictures shows its time followed by "  3张图片". With none, only the
                // time is shown.
                row.put("time", data.createtime + (pictures > 0 ? "  " + pictures + "张图片" : ""));
                mRows.add(row);
                mDatas.add(data);
            }
            // The adapter reads mRows directly, so changing the list and notifying is enough.
            mAdapter.notifyDataSetChanged();
            mEmptyView.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
        }).setErrorListener(error -> mEmptyView.setVisibility(View.VISIBLE)).run();
    }

    private void previewPictures(ClassInfoListdatasBean data) {
        ArrayList<String> images = new ArrayList<>();
        for (ClassInfoListfilesBean file : data.files) {
            // Same split as the rows: non-text files with content are the pictures, kept in list
            // order.
            if (file.filetypeid != TEXT_FILE_TYPE && file.content != null) {
                images.add(file.content);
            }
        }
        // An item with text only opens nothing.
        if (images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, EvtatorPicPreviewActivity.class);
        intent.putStringArrayListExtra(EvtatorPicPreviewActivity.IMAGES_BUNDLE_STRINGARRAY_NAME, images);
        // The preview always starts at the first picture.
        intent.putExtra(EvtatorPicPreviewActivity.POSITION_BUNDLE_INT_NAME, 0);
        startActivity(intent);
    }
}
