/*
 * Binds a list of SortModel visitors to grid cells showing each name, in one of two modes chosen
 * by the public isDel flag. With isDel on, each cell shows a delete button that reports the cell's
 * position through OnItemClickListener.onDelClick. With it off, the button is hidden and, if
 * isChangeBg is set, the cell background shows whether the visitor's status is 2. The list is held
 * by reference, so setDatas and outside changes to the list take effect on the next bind.
 */
package com.evtator.smartcampus.visitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.communicine.json.SortModel;

import java.util.ArrayList;

public class VisitorGridAdapter extends BaseAdapter {

	private Context mContext;
	public boolean isDel = true;
	public boolean isChangeBg = false;
	private OnItemClickListener onItemClickListener = null;

	private ArrayList<SortModel> datas;

	public VisitorGridAdapter(Context pContext, ArrayList<SortModel> datas) {
		mContext = pContext;
		this.datas = datas;
	}

	public ArrayList<SortModel> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<SortModel> items) {
		datas = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getView relies on being asked only for positions below this
		// count, since it indexes datas without a check.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		if (datas != null && datas.size() > position) {
			return datas.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public RelativeLayout rl;
		public RelativeLayout delBtnView;
		public TextView nameView;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
    if (view == null) {
      holder = new ViewHolder();
      view = LayoutInflater.from(mContext).inflate(R.layout.visitor_grid_item, null);
			holder.rl = (RelativeLayout) view.findViewById(com.evtator.smartband.R.id.rl);
      holder.nameView = (TextView) view.findViewById(R.id.name);
      holder.delBtnView = (RelativeLayout) view.findViewById(R.id.del_btn);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    SortModel item = datas.get(position);
    holder.nameView.setText(item.name);

    // Recycled views keep their old visibility and background, so the delete button is shown
    // again whenever isDel is on.
    if (isDel)
    {
      holder.delBtnView.setVisibility(View.VISIBLE);
      // A new listener is attached on each bind, so the final position it captures matches the row
      // currently shown in a recycled view.
      holder.delBtnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						// Taps are ignored until setOnItemClickListener has been called.
						if (onItemClickListener!=null)
						{
							onItemClickListener.onDelClick(v,position);
						}
				}
			});
    }else{
      holder.delBtnView.setVisibility(View.GONE);
			if (isChangeBg) {
				if (item.status == 2) {
					holder.rl.setBackgroundResource(R.drawable.visitor_5_bg_1);
				} else {
					holder.rl.setBackgroundResource(R.drawable.visitor_5_bg_2);
				}
			}
		}

		return view;

	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onDelClick(View view, int position);
	}

}
