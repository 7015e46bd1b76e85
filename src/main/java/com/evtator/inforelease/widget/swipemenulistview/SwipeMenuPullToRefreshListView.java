/*
 * Supplies what the pull-to-refresh base class needs for a swipe-menu list: a vertical pull
 * direction, the inner SwipeMenuListView, and where its loading views go. The loading views are
 * added as header and footer rows that cannot be selected.
 */
package com.evtator.inforelease.widget.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evtator.inforelease.widget.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Pull-to-refresh around a SwipeMenuListView; its loading rows are the list's header and footer
 * rows, so item clicks count the header row first.
 */
public class SwipeMenuPullToRefreshListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

    public SwipeMenuPullToRefreshListView(Context context) {
        super(context);
    }

    public SwipeMenuPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
        SwipeMenuListView listView = new SwipeMenuListView(context, attrs);
        // The standard list id lets other code find the inner list with
        // findViewById(android.R.id.list).
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addLoadingRows(SwipeMenuListView refreshableView, View header, View footer) {
        // The false flag keeps the loading rows from being selectable, so tapping them gives no
        // item click.
        refreshableView.addHeaderView(header, null, false);
        refreshableView.addFooterView(footer, null, false);
    }
}
