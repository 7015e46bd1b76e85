/*
 * Splits the passed class dynamic's files into one text and a list of pictures. It then shows the
 * chosen picture with its position in the title, the text below it, and a like line that stays
 * hidden unless the caller asks for it.
 */
package com.evtator.inforelease.plan.create;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.R;
import com.evtator.inforelease.json.ClassInfoListdatasBean;
import com.evtator.inforelease.json.ClassInfoListfilesBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of one class dynamic ("class_info_datas"): its picture at "location" among its
 * pictures, its text (files of type 315), and the picture's likes when "isShowLike".
 */
public class ClassPreviewActivity extends CustomTitleActivity {

    private static final int TEXT_FILE_TYPE = 315;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_preview_layout);
        // The extra must be present, and its files list is read with no null check.
        ClassInfoListdatasBean classInfo = (ClassInfoListdatasBean) getIntent().getSerializableExtra("class_info_datas");
        String text = "";
        List<ClassInfoListfilesBean> pictures = new ArrayList<>();
        // Only the last text file is kept; every other file, whatever its type, counts as a
        // picture.
        for (ClassInfoListfilesBean file : classInfo.files) {
            if (file.filetypeid == TEXT_FILE_TYPE) {
                text = file.content;
            } else {
                pictures.add(file);
            }
        }
        // Clamped to the last picture: location 5 with 3 pictures gives 2, and the title reads
        // "3/3".
        int location = Math.min(getIntent().getIntExtra("location", 0), pictures.size() - 1);
        initTitleBar((location + 1) + "/" + pictures.size());
        ((TextView) findViewById(R.id.class_preview_text)).setText(text);
        ClassInfoListfilesBean picture = pictures.get(location);
        Glide.with(this).load(picture.content).into((ImageView) findViewById(R.id.class_preview_image));
        TextView likeView = (TextView) findViewById(R.id.class_preview_like);
        likeView.setVisibility(getIntent().getBooleanExtra("isShowLike", false) ? View.VISIBLE : View.GONE);
        // A filled heart when the viewer liked the picture, then the count, e.g. "♥ 12".
        likeView.setText((picture.isLike ? "♥ " : "♡ ") + picture.likeCount);
    }
}
