/*
 * Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshListView (no
 * registry serves the library): a pull-to-refresh ListView whose loading rows are the list's own
 * header and footer rows, so item positions count the header row first.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list is a plain ListView in this stub, unlike the library, whose list also
        // implements EmptyViewMethodAccessor so that an empty view set on the parent reaches it.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addLoadingRows(ListView refreshableView, View header, View footer) {
        refreshableView.addHeaderView(header, null, false);
        refreshableView.addFooterView(footer, null, false);
    }
}
