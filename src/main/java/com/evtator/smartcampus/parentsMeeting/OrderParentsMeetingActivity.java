/*
 * Declares an activity with no members, inheriting all behaviour from CustomTitleActivity.
 */
package com.evtator.smartcampus.parentsMeeting;

import com.evtator.common.CustomTitleActivity;

public class OrderParentsMeetingActivity extends CustomTitleActivity {

}
