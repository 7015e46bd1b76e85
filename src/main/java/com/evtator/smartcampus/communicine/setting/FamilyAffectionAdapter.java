/*
 * Binds each FamilyAffectionBean to a FamilyAffectionItem row and reuses the row view that Android
 * passes back. When the entry's phone belongs to the current user, the name shown is
 * FamilyAffectionHelper's display relation. With isRelaton set, the row also gets a portrait URL
 * built from userId, along with mActivity.
 */
package com.evtator.smartcampus.communicine.setting;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtator.smartcampus.network.SmartCampusUrlUtils;

import java.util.List;

public class FamilyAffectionAdapter extends BaseAdapter{

    private Context mContext;
	private List<FamilyAffectionBean> mDatas;

	private boolean mCheckEnable = false;   //是否能点击
	/**
	 * Public and set by the caller after construction; both must be set before rows are drawn if
	 * the relation layout is wanted.
	 */
	public boolean isRelaton;
	public Activity mActivity;

    /**
     * Keeps the caller's list rather than a copy, so the caller's changes appear after
     * notifyDataSetChanged.
     */
    public FamilyAffectionAdapter(Context context, List<FamilyAffectionBean> datas,boolean checkEnable){
        mContext = context;
        mDatas = datas;
		mCheckEnable = checkEnable;
    }

	@Override
	public int getCount() {
		return  mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FamilyAffectionItem item = null;
		if (convertView == null) {
			item = new FamilyAffectionItem(mContext);
			convertView = item;
		} else {
			// Recycled views are assumed to be rows this adapter created.
			item = (FamilyAffectionItem) convertView;
		}
		FamilyAffectionBean data = mDatas.get(position);
		String userName = data.relation;
		boolean isSelf = FamilyAffectionHelper.isUserSelf(data.phone);
		if(isSelf) {
			userName = FamilyAffectionHelper.getShowRelation(userName);
		}

		boolean visible = data.teacher_visible == 1;
		if(isRelaton) {
			// Overwrites the bean's portraitUrl, so the bean keeps the generated URL afterwards.
			data.portraitUrl = SmartCampusUrlUtils.getRelationImage2Url(String.valueOf(data.userId));
			item.updateData(mCheckEnable,visible,data.portraitUrl, FamilyAffectionHelper.getRelationRes(data.relation), userName, data.phone,data.userId,mActivity);
		}else {
			item.updateData(mCheckEnable,visible,data.portraitUrl, FamilyAffectionHelper.getRelationRes(data.relation), userName, data.phone);
		}
		return convertView;
	}

}
