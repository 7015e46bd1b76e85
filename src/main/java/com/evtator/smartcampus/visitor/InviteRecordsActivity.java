package com.evtator.smartcampus.visitor;

import com.evtator.common.BaseActivity;

/**
 * Activity for the invite records list, opened from the records button.
 */
public class InviteRecordsActivity extends BaseActivity {
}
