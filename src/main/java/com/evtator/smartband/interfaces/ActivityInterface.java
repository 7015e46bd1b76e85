/*
 * Declares what a hosting screen exposes: base host lookup, loading and toast display, finishing,
 * foreground check, theme and bottom-tab switching.
 */
package com.evtator.smartband.interfaces;

public interface ActivityInterface {
    String getBaseHost();
    void showLoding();
    void hideLoading();
    void finishActivity();
    void showToast(String message);
    boolean isActivitOnForeground();
    void ThemeChange(boolean changeNight);
    void changeBottomTag(int selectIndex);
}
