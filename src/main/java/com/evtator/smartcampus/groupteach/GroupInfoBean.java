/*
 * Plain holder for one team's leader, id, name and member names.
 */
package com.evtator.smartcampus.groupteach;

import java.util.ArrayList;

public class GroupInfoBean {
	int leaderId;
	String leaderName;
	int  teamId;
	String teamName;
	ArrayList<String> memberName;
}
