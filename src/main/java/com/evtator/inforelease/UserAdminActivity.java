/*
 * Fills three setting rows from the signed-in user held by InfoReleaseApplication. With no one
 * signed in, the rows keep the values from the layout.
 */
package com.evtator.inforelease;

import android.os.Bundle;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.json.AuthenobjBean;
import com.evtator.inforelease.widget.SettingItem;

/**
 * The signed-in user's own page: user name, real name and phone; a kind of user adds its rows
 * (and shows the hidden role row) in a subclass.
 */
public class UserAdminActivity extends CustomTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_admin);
        initTitleBar("用户信息");
        AuthenobjBean user = InfoReleaseApplication.authenobjData;
        // Returns after the title bar is set up, so the screen still opens, with its rows
        // unfilled, when authenobjData is null.
        if (user == null) {
            return;
        }
        setItem(R.id.user_name_item, "用户名", user.userName);
        setItem(R.id.real_name_item, "姓  名", user.realName);
        setItem(R.id.phone_item, "手机号", user.phoneNum);
    }

    private void setItem(int id, String name, String info) {
        SettingItem item = (SettingItem) findViewById(id);
        // The rows are display-only: the more-click is turned off before the name and value are
        // set.
        item.setMoreClicked(false);
        item.setName(name);
        item.setInfo(info);
    }
}
