/*
 * Binds a list of PrizeTerminalBean to list rows: each row shows the terminal's installplace and a
 * "(总数:…，空闲:…)" count line. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.evtator.smartcampus.prizeMana;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.prizeMana.bean.PrizeTerminalBean;

import java.util.List;

public class PrizeTerminalAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<PrizeTerminalBean> mData;
	public PrizeTerminalAdapter(Context context,List<PrizeTerminalBean> data){
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id; no stable ids come from the beans.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = null;
		// Inflates only when there is no recycled view; the holder stored in the tag lets recycled
		// rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			v = View.inflate(mContext, R.layout.prize_terminal_item, null);
			holder.terminalName = (TextView) v.findViewById(R.id.terminal_name);
			holder.gridInfo = (TextView) v.findViewById(R.id.grid_info);
			v.setTag(holder);
		}else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		PrizeTerminalBean terminalBean = mData.get(position);
		holder.terminalName.setText(terminalBean.installplace);
		// total_cnt 10 and use_total_cnt 3 give "(总数:10，空闲:3)", with the second number shown under
		// the 空闲 label.
		holder.gridInfo.setText("(总数:"+terminalBean.total_cnt+"，空闲:"+terminalBean.use_total_cnt+")");
		return v;
	}
	private class ViewHolder{
		public TextView terminalName;
		public TextView gridInfo;

	}
}
