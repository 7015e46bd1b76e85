/*
 * Serializable score record for a team or member. The three-argument constructor sums scoreList
 * into teamScore, so scores 3, 5 and 2 give 10, and it sets rank to 0.
 */
package com.evtator.smartcampus.groupteach;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeamBean implements Serializable {
    private static final long serialVersionUID = -7555720978463562576L;
	public boolean type;// true为组合成员组长，false为组员
	public int rank;	
	public String teamName;
	public int teamScore;
	public List<Integer> scoreList = new ArrayList<Integer>();
	public TeamBean(){}
	
	public TeamBean(String name, List<Integer> scoreList, boolean type){
		this.teamScore = 0;
		this.rank = 0;
		this.teamName = name;
		// The list is kept by reference, so later changes to it do not update teamScore.
		this.scoreList = scoreList;
		this.type = type;
		for(int i=0; i<this.scoreList.size(); i++){
			this.teamScore += this.scoreList.get(i);
		}
	}
		
}
