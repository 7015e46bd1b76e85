/*
 * Backs a list whose rows show each item's toString() text, with an image marking one selected
 * position. Callers push data through refreshData, which clamps the selection index, or move the
 * selection with setSelectItem. getView reads mSelectItem on every bind, so a change shows once
 * the list redraws its rows. Constructing with false for the image flag hides the image on every
 * row and skips the highlight entirely.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.inforelease.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectListAdapter<T> extends BaseAdapter {
    
    public static interface IOnItemSelectListener { 
        public void onItemClick(int pos);
    };
    
    public static class ViewHolder { 
        public TextView mTextView;
        public ImageView mImageView;
    }
    
    private Context mContext;
    private List<T> mObjects;
    private LayoutInflater mInflater;
    /**
     * Index of the highlighted row. refreshData keeps it inside the list, but setSelectItem stores
     * any value exactly as given.
     */
    private int mSelectItem;
    private boolean ivShow = true;
    
    /**
     * Clamps the selection index. For example, -3 becomes 0, and 7 on a five-item list becomes 4.
     * An empty list gives size minus one, so the index ends at -1 and no row matches it.
     */
    public void refreshData(List<T> objects, int selectItem){
        mObjects = objects;
        if(selectItem < 0){
            selectItem = 0;
        }
        mSelectItem = selectItem >= mObjects.size() ? mObjects.size() - 1 : selectItem;
    }
    
    public ClassSelectListAdapter(Context context) {
        mObjects = new ArrayList<T>();
        mSelectItem = 0;
        init(context);
    }

    public ClassSelectListAdapter(Context context, boolean ivShow) {
        mObjects = new ArrayList<T>();
        mSelectItem = 0;
        this.ivShow = ivShow;
        init(context);
    }
    
    public void setSelectItem(int index){
        mSelectItem = index;
    }
    private void init(Context context) { 
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public int getCount() { 
        return mObjects.size();
    }

    @Override
    public T getItem(int position) { 
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) { 
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 

        ViewHolder holder;
        
        if (convertView == null) { 
            // The row is inflated with a null parent, so it is not attached here. The ViewHolder
            // is stored as the view's tag so that a recycled row skips the findViewById lookups.
            convertView = mInflater.inflate(R.layout.class_list_pop_item_layout, null);
            holder = new ViewHolder();
            holder.mTextView = (TextView) convertView.findViewById(com.evtator.smartband.R.id.textview);
            holder.mImageView = (ImageView) convertView.findViewById(R.id.imageview);
            convertView.setTag(holder);
        } else { 
            holder = (ClassSelectListAdapter.ViewHolder) convertView.getTag();
        }
        
        T item = getItem(position);
        holder.mTextView.setText(item.toString());
        LogHelper.d("mSelectItem:"+mSelectItem+",pos:"+position);
        if (ivShow == false) {
            holder.mImageView.setVisibility(View.GONE);
        }else{
            // Both branches set the image visibility and the text colour, because a recycled row
            // may still carry the highlight from the position it showed before.
            if (position == mSelectItem) {
                holder.mImageView.setVisibility(View.VISIBLE);
                holder.mTextView.setTextColor(mContext.getResources().getColor(com.evtator.scanner.R.color.blue));
            }else{
                holder.mImageView.setVisibility(View.INVISIBLE);
                holder.mTextView.setTextColor(Color.BLACK);
            }
        }
       
        
        return convertView;
    }
    
}
