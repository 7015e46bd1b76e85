/*
 * Draws the list of CategoryBean rows for TeacherMainActivity. Each row has a title, a grid of
 * menu items and coloured side bars. For every row it builds a fresh CategoryItemAdapter and hands
 * it the unread counts held here. It then chooses which placeholder and side-bar views to show,
 * based on whether the category is blanked or empty and on how many items it has.
 */
package com.evtator.smartcampus.mainui;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtator.edurelease.R;
import com.evtator.smartcampus.view.NoScrollGridView;

import java.util.List;

public class CategoryLineAdapter extends BaseAdapter {
    private static final String TAG = CategoryLineAdapter.class.getSimpleName();
    TeacherMainActivity m_context;
    List<CategoryBean> m_cbs;
    /**
     * The owner sets these counts; they reach the item grids only when getView runs again for a
     * row.
     */
    public int unreadFriendNumber = 0;
    public int unreadFriendNumber2 = 0;
    public int unreadLetterNumber = 0;
    public CategoryLineAdapter(TeacherMainActivity context, List<CategoryBean> in_cbs){
        m_context = context;
        m_cbs = in_cbs;
    }

    @Override
    public int getCount() {
        return m_cbs.size();
    }

    @Override
    public Object getItem(int position) {
        return m_cbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = LayoutInflater.from(m_context).inflate(R.layout.category_line_item, parent, false);
        }
        TextView sidebar = (TextView)convertView.findViewById(R.id.tv_sidebar);
        TextView sidebar2 = (TextView)convertView.findViewById(R.id.tv_sidebar_2);
        TextView sidebar3 = (TextView)convertView.findViewById(R.id.tv_sidebar_3);
        TextView sidebar4 = (TextView)convertView.findViewById(R.id.tv_sidebar_4);
        TextView category = (TextView)convertView.findViewById(R.id.tv_title);
        TextView empty_category_hide = (TextView)convertView.findViewById(R.id.tv_placeholder_0);
        TextView empty_category = (TextView)convertView.findViewById(R.id.tv_placeholder_1);
        TextView empty_category2 = (TextView)convertView.findViewById(R.id.tv_placeholder_2);
        TextView empty_category3 = (TextView)convertView.findViewById(R.id.tv_placeholder_3);
        TextView empty_category4 = (TextView)convertView.findViewById(R.id.tv_placeholder_4);
        TextView totally_hide = (TextView)convertView.findViewById(R.id.tv_placeholder_hide);
        NoScrollGridView gv = (NoScrollGridView)convertView.findViewById(R.id.nsg_category_item);
        CategoryBean cb = m_cbs.get(position);
        String color = cb.color;

        String category_name = cb.name;
        Integer tag = cb.rowId;

        // A new item adapter is built on every getView and stored back in the bean, so cb.adapter
        // refers to the one currently drawing that row. The counts are copied at this moment, so
        // new counts appear only after the row is rebuilt.
        cb.adapter = new CategoryItemAdapter(m_context, cb);
        cb.adapter.unreadFriendNumber = unreadFriendNumber;
        cb.adapter.unreadFriendNumber2 = unreadFriendNumber2;
        cb.adapter.unreadLetterNumber = unreadLetterNumber;
        gv.setAdapter(cb.adapter);

        // An empty name marks a category blanked by CategoryBean.update(null). Only placeholder_0
        // stays visible, and the title, grid and all side bars are hidden.
        if (category_name.isEmpty()){
            category.setVisibility(View.GONE);
            gv.setVisibility(View.GONE);
            empty_category_hide.setVisibility(View.VISIBLE);
            empty_category.setVisibility(View.GONE);
            empty_category2.setVisibility(View.GONE);
            empty_category3.setVisibility(View.GONE);
            empty_category4.setVisibility(View.GONE);
            totally_hide.setVisibility(View.GONE);
            sidebar.setVisibility(View.GONE);
            sidebar2.setVisibility(View.GONE);
            sidebar3.setVisibility(View.GONE);
            sidebar4.setVisibility(View.GONE);
        }else {
            // A named category with no items shows only tv_placeholder_hide.
            if (cb.menuBeans.isEmpty()){
                category.setVisibility(View.GONE);
                gv.setVisibility(View.GONE);
                empty_category_hide.setVisibility(View.GONE);
                empty_category.setVisibility(View.GONE);
                empty_category2.setVisibility(View.GONE);
                empty_category3.setVisibility(View.GONE);
                empty_category4.setVisibility(View.GONE);
                totally_hide.setVisibility(View.VISIBLE);

                sidebar.setVisibility(View.GONE);
                sidebar2.setVisibility(View.GONE);
                sidebar3.setVisibility(View.GONE);
                sidebar4.setVisibility(View.GONE);
            }
            else {
                category.setText(category_name);
                category.setVisibility(View.VISIBLE);
                gv.setVisibility(View.VISIBLE);
                empty_category_hide.setVisibility(View.GONE);

                // The item count picks which sized placeholder and extra side bar to show. Above
                // 12 uses the fourth, 9–12 the third, 5–8 the second, and 1–4 the first
                // placeholder with no extra bar. For example, 10 items show placeholder_3 and
                // sidebar_3.
                if (cb.menuBeans.size() > 12){
                    empty_category.setVisibility(View.GONE);
                    empty_category2.setVisibility(View.GONE);
                    empty_category3.setVisibility(View.GONE);
                    empty_category4.setVisibility(View.VISIBLE);
                    sidebar2.setVisibility(View.GONE);
                    sidebar3.setVisibility(View.GONE);
                    sidebar4.setVisibility(View.VISIBLE);
                    // A bad colour string is only logged, and the bar keeps whatever background it
                    // already had, which may come from a recycled row.
                    try {
                        sidebar4.setBackgroundColor(Color.parseColor(color));
                    }catch (IllegalArgumentException e){
                        Log.e(TAG,"Invalid color name="+color);
                    }
                }
                else if (cb.menuBeans.size()>8){
                    empty_category.setVisibility(View.GONE);
                    empty_category2.setVisibility(View.GONE);
                    empty_category3.setVisibility(View.VISIBLE);
                    empty_category4.setVisibility(View.GONE);
                    sidebar2.setVisibility(View.GONE);
                    sidebar3.setVisibility(View.VISIBLE);
                    sidebar4.setVisibility(View.GONE);
                    try {
                        sidebar3.setBackgroundColor(Color.parseColor(color));
                    }catch (IllegalArgumentException e){
                        Log.e(TAG,"Invalid color name="+color);
                    }
                } else if (cb.menuBeans.size()>4){
                    empty_category.setVisibility(View.GONE);
                    empty_category2.setVisibility(View.VISIBLE);
                    empty_category3.setVisibility(View.GONE);
                    empty_category4.setVisibility(View.GONE);
                    sidebar2.setVisibility(View.VISIBLE);
                    sidebar3.setVisibility(View.GONE);
                    sidebar4.setVisibility(View.GONE);
                    try {
                        sidebar2.setBackgroundColor(Color.parseColor(color));
                    }catch (IllegalArgumentException e){
                        Log.e(TAG,"Invalid color name="+color);
                    }
                }else {
                    empty_category.setVisibility(View.VISIBLE);
                    empty_category2.setVisibility(View.GONE);
                    empty_category3.setVisibility(View.GONE);
                    empty_category4.setVisibility(View.GONE);

                    sidebar2.setVisibility(View.GONE);
                    sidebar3.setVisibility(View.GONE);
                    sidebar4.setVisibility(View.GONE);
                }
                totally_hide.setVisibility(View.GONE);
                // The first side bar shows for every category with items, in addition to any
                // size-specific bar.
                sidebar.setVisibility(View.VISIBLE);
                try {
                    sidebar.setBackgroundColor(Color.parseColor(color));
                }catch (IllegalArgumentException e){
                    Log.e(TAG,"Invalid color name="+color);
                }
            }
        }

        return convertView;
    }
}
