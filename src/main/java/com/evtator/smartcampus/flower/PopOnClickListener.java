/*
 * Popup callbacks that FamilyHomeworkActivity implements to preview a file, add pictures and
 * submit.
 */
package com.evtator.smartcampus.flower;

import android.view.View;

/**
 * 颁发小红花、作业反馈弹窗的点击回调：预览图片、添加图片、保存评语、颁发
 */
public interface PopOnClickListener {
    public void itemClick(int position);
    public void lastItemtemClick();
    public void saveRemark(View remarkView);
    public void awardClick();
}
