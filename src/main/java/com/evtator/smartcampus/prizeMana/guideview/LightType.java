package com.evtator.smartcampus.prizeMana.guideview;

/**
 * 高亮区域形状
 */
public enum LightType {
    /**
     * Shape used to cut the highlight area.
     */
    Rectangle,  //矩形
    Circle,     //圆
    Oval        //椭圆
}
