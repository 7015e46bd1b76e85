/*
 * Runnable that, when run, asks the captured FamilyMainActivity to load alarm data for the sid
 * held in the captured SmartPhoneConfig.
 */
package com.evtator.smartcampus.mainui;

import com.evtator.smartcampus.communicine.setting.SmartPhoneConfig;

class AlarmDataRunnable implements Runnable {

    final FamilyMainActivity activity;
    final SmartPhoneConfig config;

    AlarmDataRunnable(FamilyMainActivity activity, SmartPhoneConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void run() {
        activity.getAlarmData(config.sid);
    }
}
