/*
 * Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.OverscrollHelper (no
 * registry serves the library): lets a fling that runs past the list's edge bounce the whole
 * pull-to-refresh view a little, when its mode allows pulling at that edge.
 */
package com.handmark.pulltorefresh.library;

public final class OverscrollHelper {

    private static final int MAX_BOUNCE_DP = 24;

    private OverscrollHelper() {
    }

    public static void overScrollBy(final PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY,
                                    int scrollY, boolean isTouchEvent) {
        if (isTouchEvent || view.isRefreshing() || view.getMode() == PullToRefreshBase.Mode.DISABLED) {
            return;
        }
        int over = scrollY + deltaY;
        if (over == 0 || over > 0 && view.getMode() != PullToRefreshBase.Mode.BOTH) {
            return;
        }
        int max = (int) (MAX_BOUNCE_DP * view.getResources().getDisplayMetrics().density);
        view.scrollTo(0, Math.max(-max, Math.min(max, over / 2)));
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.scrollTo(0, 0);
            }
        }, 150);
    }
}
