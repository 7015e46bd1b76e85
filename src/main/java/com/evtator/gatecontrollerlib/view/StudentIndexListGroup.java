/*
 * Shows a sticky-header list of name records grouped by first letter, beside a list of those
 * letters used to jump to each group. updateDatas and deleteData both feed mDatas through
 * filterListData, which sets each record's firstLetter, sorts the list, collects the distinct
 * letters in order, and hands mDatas to the adapter and a rebuilt letter adapter. mDatas and
 * mFirstLetters are kept in step: letter-list positions index mFirstLetters, and sticky-list
 * positions index the sorted mDatas.
 */
package com.evtator.gatecontrollerlib.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.evtator.gatecontrollerlib.R;
import com.evtator.gatecontrollerlib.data.BaseNameData;
import com.evtator.inforelease.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StudentIndexListGroup extends RelativeLayout{


    private StickyListHeadersListView mStudentListView;
    private ListView mLetterListView;
    /**
     * Starts with no data and no callback; the adapter reports zero rows until filterListData
     * supplies mDatas.
     */
    private StudentIndexSectionAdapter mStudentAdapter=null;
    
    private ArrayList<BaseNameData> mDatas=new ArrayList<BaseNameData>();
    /**
     * Distinct first letters in sorted order; filterListData only appends, so every caller clears
     * this first.
     */
    private ArrayList<String> mFirstLetters=new ArrayList<String>();
    
	public StudentIndexListGroup(Context context) {
		super(context);
		initView();
	}


	public StudentIndexListGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}


	public StudentIndexListGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView()
    {
    	LayoutInflater.from(getContext()).inflate(R.layout.student_indexlist_group_layout, this, true);	
    	mStudentListView= (StickyListHeadersListView)findViewById(R.id.student_list_view);
    	mLetterListView=(ListView)findViewById(R.id.first_letter_list);
    	mStudentAdapter=new StudentIndexSectionAdapter(getContext(), null, null);
    	mStudentListView.setAdapter(mStudentAdapter);
    }
    
    public void updateStudentList()
	{
    	mStudentAdapter.notifyDataSetChanged();
	}
    
    /**
     * update single data row with @position
     * @param position
     */
    public void updateSingleRow(int position){
    	  // Only a visible row has a child view to refresh; its child index is its offset from the
    	  // first visible position, e.g. first visible 10 and position 12 give child 2. getView
    	  // gets that child to rebind in place, and its return value is dropped.
    	  int frist=mStudentListView.getFirstVisiblePosition();
     	  int last=mStudentListView.getLastVisiblePosition();
     	 
     	  if(position>=frist && position<=last){
     		  View view=mStudentListView.getChildAt(position-frist);
          	  mStudentAdapter.getView(position, view, mStudentListView);
     	  }
    }
    
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemClickListener)
    {
    	mStudentListView.setOnItemLongClickListener(onItemClickListener);
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener)
    {
    	mStudentListView.setOnItemClickListener(onItemClickListener);
    }
    
    public void setStudentAdapterCallback(StudentIndexSectionAdapter.StudentIndexSectionAdapterCallBack callback)
    {
    	mStudentAdapter.setCallback(callback);
    }
    
    public BaseNameData getStudentData(int index)
    {
    	// index is into the sorted mDatas, the same positions the list shows.
    	return mDatas.get(index);
    }
    
    public int getStudentNum(){
    	return mDatas.size();
    }
    
    public void deleteData(int index)
    {
    	// Removing a record may empty its letter group, so the letters are cleared and regrouped
    	// from the remaining data.
    	mDatas.remove(index);
    	mFirstLetters.clear();
    	filterListData();
    }
    
    public void scrollToData(final BaseNameData data,int delay)
    {
    	if(delay<=0){
    		scrollToData(data);
    	}
    	else{
    		// The Handler posts to the calling thread's looper; delay is in milliseconds.
    		Handler handler=new Handler();
    		handler.postDelayed(new Runnable() {
    			
    			@Override
    			public void run() {
    				scrollToData(data);
    			}
    		}, delay);
    		
    	}
    }
    
    public void scrollToData(BaseNameData data){
    	// Positions come from indexOf, which matches by equals, and from the firstLetter that
    	// filterListData stored on the record.
    	int index=mDatas.indexOf(data);
    	mStudentListView.smoothScrollToPosition(index);
    	index=mFirstLetters.indexOf(data.firstLetter);
    	mLetterListView.smoothScrollToPosition(index);
    }
    
    public void updateDatas(List<BaseNameData> datas)
    {
    	mDatas.clear();
    	mFirstLetters.clear();
    	mDatas.addAll(datas);
    	filterListData();    	
    }
    
    /*
     * 按首字母分组
     */
    void filterListData()
	{
        // A record with no name is filed under A.
        for(BaseNameData Data :mDatas){
        	if(Data.name != null) {
            	Data.firstLetter =	PinyinUtils.getSurnameFirstLetter(Data.name).toUpperCase();
            }else {
            	Data.firstLetter ="a".toUpperCase();;
            }
        }
        
        /*排序*/
    	Collections.sort(mDatas, new StudentFirstLetterSortIgnoreCase());
        

        // Walking the sorted list keeps the letters in sorted order without a separate sort.
        for(BaseNameData Data :mDatas){
            if(!mFirstLetters.contains(Data.firstLetter)){
            	mFirstLetters.add(Data.firstLetter);
            }      
        }
        
  
        // The adapter is given mDatas itself, so later changes to mDatas show on the next notify.
        mStudentAdapter.setDataList(mDatas);
        mStudentAdapter.notifyDataSetChanged();
        
        updateFirstLetterListView();
	}
    
    private class StudentFirstLetterSortIgnoreCase implements Comparator<BaseNameData> {
        public int compare(BaseNameData o1, BaseNameData o2) {
            // Compares letter+name strings: L+li gives Lli and W+wang gives Wwang, so Lli sorts
            // first. A null name concatenates as null, so a nameless record compares as Anull.
            return (o1.firstLetter+o1.name).compareToIgnoreCase(o2.firstLetter+o2.name);
        }
    }
    
    private class SortIgnoreCase implements Comparator<String> {
        public int compare(String o1, String o2) {
            return o1.compareToIgnoreCase(o2);
        }
    }
    
    
    void updateFirstLetterListView()
    {
    	// Each row is a map with key text, which SimpleAdapter binds to the R.id.text view of the
    	// letter layout.
    	List<Map<String,Object>> listData=new ArrayList<Map<String,Object>>();
    	for(int i=0;i<mFirstLetters.size();i++){
    		Map<String,Object> item=new HashMap<String,Object>();
    		item.put("text", mFirstLetters.get(i));
    		listData.add(item);
    	}
    	
    	SimpleAdapter letterAdapter=new SimpleAdapter(getContext(), listData,
    			R.layout.student_firstletter_layout,
    			new String[]{"text"}, new int[]{R.id.text});
    	
    	mLetterListView.setAdapter(letterAdapter);
    	mLetterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Because mDatas is sorted, the first record with the tapped letter starts its
				// group; with records lettered A, A, L, W, tapping L scrolls to position 2. If no
				// record matches, nothing scrolls.
				String firstletter=mFirstLetters.get(position);
				
				int datapos=-1,count=0;
	            for(BaseNameData studentData:mDatas){
	            	if(studentData.firstLetter.equals(firstletter)){
	            		datapos=count;
	            		break;
	            	}
	            	count++;
	            }
	            if(datapos>=0)
	            	mStudentListView.smoothScrollToPosition(datapos);
			}
		});
    }

}
