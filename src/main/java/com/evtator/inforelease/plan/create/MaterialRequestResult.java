/*
 * Holds one paged material-list response: status and paging fields in ResultInfo plus the parsed
 * items, both created empty by the constructor.
 */
package com.evtator.inforelease.plan.create;

import java.util.ArrayList;

public class MaterialRequestResult {
	public ResultInfo info;
	public ArrayList<MaterialItem> materialLists;
	public class ResultInfo
	{
		public int code;
		public String msg;
		public int page;
		public  int  pageSize;
		public int  fullListSize; 
	}
	
	public MaterialRequestResult()
	{
		info = new ResultInfo();
		materialLists = new ArrayList<MaterialItem>();
	}
}
