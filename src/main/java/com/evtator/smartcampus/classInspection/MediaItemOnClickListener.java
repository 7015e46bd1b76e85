/*
 * Callback contract for item rows that hold media: most methods pass the row position and the
 * media child position, while onRemark and onScore pass the row position with the new remark or
 * score.
 */
package com.evtator.smartcampus.classInspection;

public interface MediaItemOnClickListener {
    //删除点击事件
    void delClick(int parentPosition, int childPostion);
    // 添加照片点击事件
    void addImg(int parentPosition, int childPostion);
    //添加视频点击事件
    void addVideo(int parentPosition, int childPostion);
    //播放图片
    void playImg(int parentPosition, int childPostion);
    void playVideo(int parentPosition, int childPostion);

    void onSel(int parentPosition, int childPostion);

    void onRemark(int position, String remark);

    void onScore(int position, int score);

}
