/*
 * Single-method callback: PullToRefreshListView calls onRefresh from refresh, after its header
 * already shows the refreshing state.
 */
package com.markupartist.android.widget;

/**
 * Listener told when the user releases a pull past the release point.
 */
public interface OnRefreshListener {
    void onRefresh();
}
