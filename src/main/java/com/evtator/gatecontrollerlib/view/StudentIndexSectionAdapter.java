/*
 * Feeds the sticky-header list: each row is a BaseNameData and each header shows its firstLetter.
 * Rows are drawn by an optional callback, falling back to a TextView showing the name, while
 * headers always use a TextView with the letter. A null list makes the adapter report no rows.
 */
package com.evtator.gatecontrollerlib.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.data.BaseNameData;
import com.evtator.inforelease.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StudentIndexSectionAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	 private Context mContext;
	 /**
	  * The constructor and setDataList store the given list without copying, so the caller's later
	  * changes are what the adapter shows.
	  */
	 private List<BaseNameData> mItemDatas = new ArrayList<BaseNameData>();
	 private StudentIndexSectionAdapterCallBack mCallBack=null;
	 
	 public static interface StudentIndexSectionAdapterCallBack
	 {
		 public View getView(int position, View view, ViewGroup parent, BaseNameData data);
	 }
	 
	 public StudentIndexSectionAdapter(Context context,List<BaseNameData> itemDatas,StudentIndexSectionAdapterCallBack callBack){
	 	this.mContext=context;
	 	this.mItemDatas=itemDatas;
	 	mCallBack=callBack;
	 }
	 
	 public void setCallback(StudentIndexSectionAdapterCallBack callBack){
	 	mCallBack=callBack;
	 }
	 
	 public void setDataList(List<BaseNameData> itemDatas){
		 this.mItemDatas=itemDatas;
		 this.notifyDataSetChanged();
	 }
	 
	 @Override
	 public int getCount() {
		 if(mItemDatas == null){
			 return  0;
		 }else {
			 return mItemDatas.size();
		 }
		
	 }

	 @Override
	 public Object getItem(int position) {
	 	return mItemDatas.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
	 	return position;
	 }

	 @Override
	 public long getHeaderId(int position) {
	 	// headers are grouped by first letter, so its hash serves as the ID
		 if(mItemDatas == null){
			 return  0;
		 }else {
			 // Rows with equal letters get equal ids and share one header; for a one-letter string
			 // the hash is its char code, so A gives 65.
			 return mItemDatas.get(position).firstLetter.hashCode();
		 }
	 	
	 }

	 @Override
	 public View getView(int position, View view, ViewGroup parent) {
	     
	 	final BaseNameData data = mItemDatas.get(position);
	 	// Once a callback is set it draws every row; otherwise getDefaultView is used.
	 	if(mCallBack==null){
		 	return getDefaultView(position,view,parent);
		}
		else{
		 	return mCallBack.getView(position, view, parent,data);
		} 
	 }
	 
	 public View getDefaultView(int position, View view, ViewGroup parent)
	 {
		 	String name=mItemDatas.get(position).name;
	     	// The layout's root must be a TextView, since the view is cast to one below; a
	     	// recycled view is reused as is, and inflating with a null parent gives it no list
	     	// layout params.
	     	if (view == null) {
	         	view = LayoutInflater.from(mContext).inflate(R.layout.index_headerview_layout, null);
	     	}
	     	TextView tv = (TextView)view;
	     	tv.setText(name);

	 	 	return view;
	 }

	 @Override
	 public View getHeaderView(int position, View view, ViewGroup parent) {
	 	//set header text as the first letter
		 	LogHelper.d("position:"+position);
	 	// Headers use the same layout as default rows, showing the letter instead of the name.
	 	String headerText = mItemDatas.get(position).firstLetter;
	     
	 	if (view == null) {
	         	view = LayoutInflater.from(mContext).inflate(R.layout.index_headerview_layout, null);
	     	}
	     	TextView tv = (TextView)view;
		    tv.setText(headerText);
	 	//return the view
	 	return view;
	 }

}
