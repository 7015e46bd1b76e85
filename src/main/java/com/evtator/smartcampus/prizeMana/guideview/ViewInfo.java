package com.evtator.smartcampus.prizeMana.guideview;

/**
 * 高亮区域的view的坐标和大小参数
 */
public class ViewInfo {
    /**
     * Offsets are added to the cut-out position of the highlighted view.
     */
    public int offsetX; //高亮区域被挖出来的x方向的偏移
    public int offsetY; //高亮区域被挖出来的y方向的偏移
    public int width; //高亮区域的宽度
    public int height; //高亮区域的高度
}
