/*
 * Moves the picture-list and position extras onto the parent preview's own keys before the parent
 * screen is created.
 */
package com.evtator.smartcampus.flower;

import android.content.Intent;
import android.os.Bundle;

import com.evtator.inforelease.widget.EvtatorPicPreviewActivity;

/**
 * 评语、投诉、评比备注的图片预览：图片列表和起始位置用 badge_remark_pic_list、badge_remark_pic_position 传入
 */
public class RemarkImagePreviewActivity extends EvtatorPicPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing list is copied over as null.
        intent.putStringArrayListExtra(IMAGES_BUNDLE_STRINGARRAY_NAME, intent.getStringArrayListExtra("badge_remark_pic_list"));
        // A missing position becomes 0, the first picture.
        intent.putExtra(POSITION_BUNDLE_INT_NAME, intent.getIntExtra("badge_remark_pic_position", 0));
        super.onCreate(savedInstanceState);
    }
}
