/*
 * Adds no behavior of its own to FamilyHomeworkPopAdapter: both constructors hand the list on with
 * true as the third argument, so every item behavior comes from that class.
 */
package com.evtator.smartcampus.view;

import android.content.Context;

import com.evtator.smartcampus.flower.UploadFileBean;
import com.evtator.smartcampus.homework.FamilyHomeworkPopAdapter;

import java.util.List;

/**
 * 附件网格(图片、录音、视频和添加按钮)，与作业反馈的附件网格相同
 */
public class AddMediaFileAdapter extends FamilyHomeworkPopAdapter {

    public AddMediaFileAdapter(Context context, List<UploadFileBean> list) {
        super(context, list, true);
    }

    /**
     * 预览(type 2)：列表里只有附件，没有添加按钮
     */
    public AddMediaFileAdapter(Context context, List<UploadFileBean> list, int type) {
        super(context, list, true);
    }
}
