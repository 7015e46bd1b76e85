package com.evtator.smartcampus.visitor;

import com.evtator.common.BaseActivity;

// 邀访记录详情
public class InviteRecordDetailActivity extends BaseActivity {
}
