/*
 * Carries one flag: true asks for the bottom tab bar to be hidden, false asks for it to be shown.
 */
package com.evtator.smartcampus.sportsSetting;

/**
 * 网页要求隐藏或显示底部标签栏时通过EventBus发出的事件
 */
public class HideShowEvent {
    private boolean hideTabbar;

    public boolean isHideTabbar() {
        return hideTabbar;
    }

    public void setHideTabbar(boolean hideTabbar) {
        this.hideTabbar = hideTabbar;
    }
}
