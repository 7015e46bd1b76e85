/*
 * Callback set for item and last-item taps, video playback, adding images or videos, saving a
 * remark view, and awarding.
 */
package com.evtator.smartcampus.flower;

import android.view.View;

public  interface NewPopOnClickListener {
    public  void itemClick(int position);
    public  void lastItemtemClick();
    public  void playVideo(int position);
    public  void  addImgClick(int type);
    public  void addVideo(int type);
    public void saveRemark(View remarkView);
    public void awardClick(boolean save);
}
