/*
 * Shows the parent's children as a list backed by the application-wide
 * SmartCampusApplication.mStudentDatas list. The add button opens RelationshipActivity with
 * request code 0, and a tapped row opens StudentEditActivity with request code 2. onActivityResult
 * then either reloads the list through a fresh parent login, or removes or replaces the entry at
 * the remembered row. MyAdapter reads mDatas directly, so each change only needs
 * notifyDataSetChanged.
 */
package com.evtator.smartcampus.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.common.CommonCallBack;
import com.evtator.common.CustomTitleActivity;
import com.evtator.edurelease.R;
import com.evtator.smartcampus.SmartCampusApplication;
import com.evtator.smartcampus.bean.StudentBean;
import com.evtator.smartcampus.mainui.RelationshipActivity;
import com.evtator.smartcampus.utils.MyBundleName;
import com.evtator.smartcampus.utils.StudentHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class ChildListActivity extends CustomTitleActivity {
	/**
	 * Points at the same list object as SmartCampusApplication.mStudentDatas, so a remove or set
	 * through this field also changes the application list.
	 */
	private ArrayList<StudentBean> mDatas = null; 
	private static final String TAG = "ChildListActivity";
	private ListView mListview = null;
	private MyAdapter mAdapter = null;
	private static final int ADD_CHILD_REQUEST_CODE = 0;
	/**
	 * Row of the last tapped child, kept so the request-code-2 result knows which entry to remove
	 * or replace.
	 */
	private int mPosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_childlist);
		initTitleBar("宝娃信息");
		setTitleNextImageBtnClickListener(com.evtator.smartband.R.drawable.ic_add, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(MyBundleName.TYPE, 1); //添加宝娃
				intent.setClass(ChildListActivity.this, RelationshipActivity.class);
				ChildListActivity.this.startActivityForResult(intent, ADD_CHILD_REQUEST_CODE);
			}
		});
		mDatas = SmartCampusApplication.mStudentDatas;
		mListview = (ListView) findViewById(R.id.listview);
		mAdapter = new MyAdapter(this);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				//宝娃编辑
				mPosition = position;
				Intent intent = new Intent();
				intent.setClass(ChildListActivity.this, StudentEditActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("student", (Serializable) mDatas.get(position));
				// Both lists are filled in list order, so index i of the names and index i of the
				// sids describe the same child.
				ArrayList<String> studentNameList = new ArrayList<String>();
				ArrayList<Integer> sidList = new ArrayList<Integer>();
				for(int i = 0; i < mDatas.size(); i ++){
					studentNameList.add(mDatas.get(i).empName);
					sidList.add(mDatas.get(i).sid);
				}
				intent.putStringArrayListExtra("student_list",studentNameList);
				intent.putIntegerArrayListExtra("sid_list",sidList);
				intent.putExtra("is_family_edit",true);
				ChildListActivity.this.startActivityForResult(intent,2);
				
			}
			
		});
		
	}

	//获取宝娃信息
	private void refreshStudentList() {
		// Logs in again with the stored name and password to reload the children. The callback
		// re-reads the application field instead of keeping the old reference, then redraws.
		UserHelper.parentLogin(this, 
				SmartCampusApplication.getLoginName(),
				SmartCampusApplication.getLoginPwd(), 4,
				new CommonCallBack() {

					@Override
					public void callback(Object o) {
						mDatas = SmartCampusApplication.mStudentDatas;
						mAdapter.notifyDataSetChanged();
					}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adding a child reloads the whole list, but only when the add screen reports RESULT_OK.
		if (requestCode == ADD_CHILD_REQUEST_CODE){//添加宝娃
			if(resultCode == Activity.RESULT_OK) {
				refreshStudentList();
			}
		} else if (requestCode == 1) {
			if(resultCode == Activity.RESULT_OK && mAdapter != null) {
				// mAdapter is checked for null before the redraw.
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2) { //修改宝娃信息
			if (resultCode == Activity.RESULT_OK && data != null){
				StudentBean studentBean = (StudentBean) data.getSerializableExtra("student");
				boolean is_del = data.getBooleanExtra("is_del", false);
				// The size check avoids an out-of-range remove if the list shrank after the tap.
				// The return skips the replace step below, since the unbound child is gone.
				if(is_del && mDatas.size() > mPosition) {//已解除绑定,删除当前点击的宝娃;
					mDatas.remove(mPosition);
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					return;
				}

			    // Replaces the tapped entry with the edited bean. For example, with three children
			    // and row 1 tapped, the returned bean overwrites index 1.
			    if (SmartCampusApplication.mStudentDatas != null
                        && SmartCampusApplication.mStudentDatas.size() > mPosition && studentBean != null) {
					this.mDatas.set(mPosition, studentBean);
					if(mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The adapter has no list of its own. It reads the outer mDatas on every call, so reassigning
	 * mDatas and notifying is enough to show new data.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater  = null;
		private Context mContext = null;
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows before data arrives.
			return mDatas == null ? 0: mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position itself, not the StudentBean; callers read
			// mDatas.get(position) instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(mDatas.size() == 0){
				return null;
			}
			// Inflates a new row and caches its views in a ViewHolder tag only when no recycled
			// view is supplied.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_child, null);
				viewHolder.mLabel = (TextView) convertView.findViewById(R.id.tv);
				viewHolder.mSecondLabel = (TextView) convertView.findViewById(R.id.tv1);
				viewHolder.mThirdLabel = (TextView) convertView.findViewById(R.id.tv2);
				viewHolder.mImageView = (ImageView) convertView.findViewById(com.evtator.smartband.R.id.profileIv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			StudentBean student = mDatas.get(position);
			viewHolder.mLabel.setText(student.school);
			viewHolder.mSecondLabel.setText("");
			viewHolder.mSecondLabel.setText(student.getClassName());
			viewHolder.mThirdLabel.setText(student.empName);
			// The default picture is set before the profile load, so a recycled row does not keep
			// the previous child's image.
			viewHolder.mImageView.setImageResource(com.evtator.smartband.R.drawable.default_student);
			StudentHelper.loadStudentProfile(student, viewHolder.mImageView,ChildListActivity.this);
			
			return convertView;
		}
	}
	
	static class ViewHolder {
		public TextView mLabel;
		public TextView mSecondLabel;
		public TextView mThirdLabel;
		public ImageView mImageView;
	}

}
