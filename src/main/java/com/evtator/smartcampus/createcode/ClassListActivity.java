/*
 * Lists the class names from the intent as plain rows. Tapping a row opens CreateQRImageActivity
 * with the name and id at that row's index, and passes the info image path along unchanged.
 */
package com.evtator.smartcampus.createcode;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.smartcampus.utils.MyBundleName;

/**
 * The teacher's classes, to pick the one whose QR image is made; the picked class and the info
 * image go on to CreateQRImageActivity.
 */
public class ClassListActivity extends CustomTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int[] classIds = getIntent().getIntArrayExtra(MyBundleName.CLASS_IDS);
        final String[] classNames = getIntent().getStringArrayExtra(MyBundleName.CLASS_NAMES);
        final String infoImagePath = getIntent().getStringExtra(MyBundleName.INFO_IMAGEPATH_BUNDLE);

        ListView listView = new ListView(this);
        setContentView(listView);
        initTitleBar("选择班级");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                classNames == null ? new String[0] : classNames));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, CreateQRImageActivity.class);
            intent.putExtra(MyBundleName.INFO_IMAGEPATH_BUNDLE, infoImagePath);
            // Position indexes both classNames and classIds, so classIds must have at least as
            // many entries as classNames or the tap throws.
            intent.putExtra(MyBundleName.CLASS_NAME, classNames[position]);
            intent.putExtra(MyBundleName.CLASS_ID, classIds[position]);
            startActivity(intent);
        });
    }
}
