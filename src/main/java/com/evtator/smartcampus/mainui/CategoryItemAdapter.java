/*
 * Draws the menu items of one CategoryBean as cells in a grid. Each cell's panel carries the item
 * code as its tag. Taps are routed back to BaseMainActivity.onShortcutItemClick, and long presses
 * go to the activity itself as the listener. The activity's edit-mode flag decides whether the
 * corner mark shows. Three unread counters, which the owning adapter copies in before display,
 * feed the red badge.
 */
package com.evtator.smartcampus.mainui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtator.edurelease.R;

public class CategoryItemAdapter extends BaseAdapter implements View.OnClickListener {
    LayoutInflater m_inflater;
    BaseMainActivity m_context;
    CategoryBean m_cb;
    /**
     * getView reads these counts each time it runs, so they must be set before the grid is laid
     * out.
     */
    public int unreadFriendNumber = 0;
    public int unreadFriendNumber2 = 0;
    public int unreadLetterNumber = 0;
    public CategoryItemAdapter(BaseMainActivity context, CategoryBean in_cb){
        m_context = context;
        m_inflater = LayoutInflater.from(context);
        m_cb = in_cb;
    }

    @Override
    public int getCount() {
        return m_cb.menuBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return m_cb.menuBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainMenuBean mmb = m_cb.menuBeans.get(position);
        // The layout is chosen only when no view is recycled: shortcut category first, then
        // family-version item, then the normal icon cell. A recycled view keeps the layout it was
        // first inflated with.
        if (convertView == null){
            if (m_cb.is_shortcut){
                convertView = m_inflater.inflate(R.layout.shortcut_panel_item, parent, false);
            }else{
                if (mmb.is_family_version){
                    convertView = m_inflater.inflate(R.layout.family_icon_item, parent, false);
                }else{
                    convertView = m_inflater.inflate(R.layout.category_icon_item, parent, false);
                }
            }
        }
        RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.rl_item_panel);
        ImageView img = (ImageView)convertView.findViewById(R.id.iv_category_icon);
        TextView tv = (TextView)convertView.findViewById(R.id.tv_category_label);
        final TextView iv_red_dot = (TextView)convertView.findViewById(R.id.iv_red_dot);
        // The tag holds the item code, which onClick casts back to an int.
        rl.setTag(mmb.code);
        rl.setOnClickListener(this);
        rl.setOnLongClickListener(m_context);
        int iconId = mmb.icon_res;
        // An icon resource of 0 means no local icon. The default drawable is used instead, and it
        // also serves as the placeholder while a remote icon loads.
        if (iconId == 0){
            iconId = R.drawable.default_menu;
        }
        img.setVisibility(View.VISIBLE);
        if (mmb.icon != null && !mmb.icon.isEmpty()){
            Glide.with(m_context).load(mmb.icon).placeholder(iconId).into(img);
        }else {
            img.setImageResource(iconId);
        }

        ImageView corner = (ImageView) convertView.findViewById(R.id.iv_corner);
        if (m_context.m_in_edit_mode){
            corner.setVisibility(View.VISIBLE);
        }else{
            corner.setVisibility(View.INVISIBLE);
        }

        String menuName = mmb.name;
        // A non-empty alias replaces the name as the label.
        if(mmb.alias!=null&&!mmb.alias.isEmpty()){
            menuName = mmb.alias;
        }
        tv.setText(menuName);
        // The badge is hidden when no flag is set. Otherwise each flag equal to 1 is checked in
        // the order red_dot, red_dot2, red_dot3, and a later one overwrites the text and
        // visibility set by an earlier one. A zero count hides the badge, and counts above 99 show
        // 99: 150 shows "99" and 7 shows "7".
        if (mmb.red_dot == 0 && mmb.red_dot2 == 0 && mmb.red_dot3 == 0){
            iv_red_dot.setVisibility(View.GONE);
        }else {
            iv_red_dot.setVisibility(View.VISIBLE);
            if (mmb.red_dot == 1){
                if(unreadFriendNumber == 0){
                    iv_red_dot.setVisibility(View.GONE);
                    iv_red_dot.setText(" ");
                }else{
                    if(unreadFriendNumber> 99){
                        iv_red_dot.setText("99");
                    }else {
                        iv_red_dot.setText(""+unreadFriendNumber);
                    }
                }

            }
            if (mmb.red_dot2 == 1){
                if(unreadLetterNumber == 0){
                    iv_red_dot.setVisibility(View.GONE);
                    iv_red_dot.setText(" ");
                }else{
                    if(unreadLetterNumber> 99){
                        iv_red_dot.setText("99");
                    }else {
                        iv_red_dot.setText(""+unreadLetterNumber);
                    }
                }
            }
            if (mmb.red_dot3 == 1){
                if(unreadFriendNumber2 == 0){
                    iv_red_dot.setVisibility(View.GONE);
                    iv_red_dot.setText(" ");
                }else{
                    if(unreadFriendNumber2> 99){
                        iv_red_dot.setText("99");
                    }else {
                        iv_red_dot.setText(""+unreadFriendNumber2);
                    }
                }
            }

        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The tag set in getView is the item code; the tapped view is passed along as well.
        int code = (int)v.getTag();
        m_context.onShortcutItemClick(code, v);
    }
}
