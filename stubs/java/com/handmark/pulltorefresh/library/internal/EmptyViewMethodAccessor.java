/*
 * Stand-in for Android-PullToRefresh's
 * com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor (no registry serves the
 * library): a refreshable list that hands setEmptyView to its pull-to-refresh parent reaches its
 * own AdapterView.setEmptyView through setEmptyViewInternal.
 */
package com.handmark.pulltorefresh.library.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);
}
