/*
 * Adapts a list of PopupItem into list rows, each showing the item's name and a green or red
 * status icon. A row is inflated only when no view is offered for reuse. Otherwise the reused
 * view's ViewHolder, stored in its tag, supplies the child views. The list can be swapped with
 * setSource, and a null list counts as empty in getCount.
 */
package com.evtator.smartband.pop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.smartband.R;

import java.util.List;

public class PopupMenuExtendAdapter extends BaseAdapter{
    private Context mContext;
    private List<PopupItem> mPopupItemList;
    private final LayoutInflater mInflater;

    public PopupMenuExtendAdapter(Context context, List<PopupItem> popupItem) {
        mContext = context;
        mPopupItemList = popupItem;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only replaces the reference and does not call notifyDataSetChanged, so a list already on
     * screen redraws only when the caller notifies the adapter.
     */
    public void setSource(List<PopupItem> popupItem) {
        mPopupItemList = popupItem;
    }

    @Override
    public int getCount() {
        return mPopupItemList == null ? 0 : mPopupItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this has no null guard, so call it only while a list is set and
        // position lies in 0 to getCount()-1.
        return mPopupItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.nim_popup_menu_list_item, parent, false);

            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.status = (ImageView)convertView.findViewById(R.id.status);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PopupItem item = mPopupItemList.get(position);

        holder.name.setText(item.getName());
        // Status 1 shows green; any other value, including 0 or a negative number, shows red.
        if (item.getConnectStatus() == 1){
            holder.status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pop_connect_green));
        }else{
            holder.status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pop_connect_red));
        }

        return convertView;
    }

    private final class ViewHolder {
        public TextView name;
        public ImageView status;
    }
}
