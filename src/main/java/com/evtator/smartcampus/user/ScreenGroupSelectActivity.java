/*
 * Switches the class a smart screen shows. The screen's tid comes from the intent, and the classes
 * come from GlobalData. Names are listed in the same order as mGroups, so a tapped position picks
 * the matching GroupInfo. After the user confirms, changeGroup sends the terminal and group ids
 * and closes the screen on success.
 */
package com.evtator.smartcampus.user;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evtator.common.CustomTitleActivity;
import com.evtator.inforelease.net.Net;
import com.evtator.inforelease.plan.create.GroupInfo;
import com.evtator.utils.BaiscUrlUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class that a smart screen shows: the screen's id ("tid") comes from its scanned code, the
 * teacher picks one of the classes and the screen is switched to it.
 */
public class ScreenGroupSelectActivity extends CustomTitleActivity {
    /**
     * Read from the "tid" extra and sent as terminalId; null if the extra is missing.
     */
    String mTid;
    /**
     * A copy of the GlobalData list taken once in onCreate, so list positions stay tied to these
     * entries even if GlobalData changes later.
     */
    final List<GroupInfo> mGroups = new ArrayList<GroupInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTid = getIntent().getStringExtra("tid");
        // A null group list is treated like an empty one: the list stays blank and the toast below
        // is shown.
        if (GlobalData.instance().getGroupInfos() != null) {
            mGroups.addAll(GlobalData.instance().getGroupInfos());
        }
        List<String> names = new ArrayList<String>();
        for (GroupInfo group : mGroups) {
            names.add(group.getName());
        }
        ListView listView = new ListView(this);
        setContentView(listView);
        initTitleBar("智慧屏切换班级");
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        // Nothing is sent until the dialog is confirmed; cancelling just closes the dialog.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            GroupInfo group = mGroups.get(position);
            new AlertDialog.Builder(this).setMessage("智慧屏切换到" + group.getName() + "？")
                    .setPositiveButton("确定", (dialog, which) -> changeGroup(group))
                    .setNegativeButton("取消", null).show();
        });
        if (mGroups.isEmpty()) {
            reportToast("班级列表为空");
        }
    }

    static String getScreenGroupChangeUrl(String tid, int groupId) {
        Map<String, String> map = new HashMap<String, String>();
        BaiscUrlUtils.addParam(map, "terminalId", tid);
        BaiscUrlUtils.addParam(map, "groupId", String.valueOf(groupId));
        return BaiscUrlUtils.makeCmdUrl("/screen/group/change.htm", map);
    }

    /**
     * On success the screen closes; on failure it stays open, so another class can be picked or
     * the same one tried again.
     */
    void changeGroup(GroupInfo group) {
        showProgressDialog();
        Net.instance().getJson(getScreenGroupChangeUrl(mTid, group.getId()), new Net.JsonListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                reportToast("智慧屏已切换到" + group.getName());
                finish();
            }

            @Override
            public void onError(String msg) {
                hideProgressDialog();
                reportToast("切换失败：" + msg);
            }
        });
    }
}
