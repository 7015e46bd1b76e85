package com.evtator.smartcampus.student;

/**
 * Implemented by the owner of an index bar so that touching a letter can narrow or scroll the
 * contact list.
 */
public interface IIndexBarFilter {
    /**
     * 实现根据IndexBar过滤联系人列表
     *
     * @param touchYRatio 当前IndexBar的y坐标占IndexBar总长度的比例
     * @param touchIndex  当前IndexBar第index个字母
     * @param loc  当前IndexBar上的字母
     */
    void filterList(float touchYRatio, int touchIndex, final String loc);
}
