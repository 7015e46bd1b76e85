/*
 * Builds in code a title above a three-column NoScrollGridView. setData shows one FiltrateTabBean,
 * with its children in a ContactsFiltrateAdapter. A tap flips that child's isSel inside the bean
 * itself, so the caller reads the choices back from the same bean.
 */
package com.evtator.smartcampus.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtator.smartcampus.communicine.adapter.ContactsFiltrateAdapter;
import com.evtator.smartcampus.communicine.json.FiltrateTabBean;

/**
 * 筛选的一组：标题和可多选的选项，点击选项切换它的选中(isSel)
 */
public class FiltrateGridView extends LinearLayout {
    private TextView titleTv;
    private NoScrollGridView gridView;

    public FiltrateGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, 0);
        titleTv = new TextView(context);
        addView(titleTv);
        // NoScrollGridView grows tall enough to show every option, so the group scrolls with its
        // parent rather than inside itself.
        gridView = new NoScrollGridView(context);
        gridView.setNumColumns(3);
        addView(gridView);
    }

    public void setData(final FiltrateTabBean tabBean) {
        titleTv.setText(tabBean.name);
        // Each setData makes a new adapter, and the listener below holds on to this adapter and
        // this bean.
        final ContactsFiltrateAdapter adapter = new ContactsFiltrateAdapter(getContext(), tabBean.childrenList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes childrenList directly, which relies on the adapter showing that
                // list in the same order.
                tabBean.childrenList.get(position).isSel = !tabBean.childrenList.get(position).isSel;
                adapter.notifyDataSetChanged();
            }
        });
    }
}
