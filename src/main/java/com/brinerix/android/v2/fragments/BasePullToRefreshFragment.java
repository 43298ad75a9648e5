package com.brinerix.android.v2.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinerix.android.R;

/**
 * A list screen: R.id.recyclerView inside the pull-to-refresh R.id.swipeRefreshLayout. Pulling
 * calls onRefreshStarted; the subclass ends the indicator with cancelSwipeRefreshing. Layouts
 * without the refresh layout (lists inside bottom dialogs) get the list alone.
 */
public abstract class BasePullToRefreshFragment extends BaseFragmentV2 {

    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Sets the adapter on recyclerView, which already has a vertical LinearLayoutManager.
     */
    protected abstract void applyAdapter();

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshStarted();
                }
            });
        }
        applyAdapter();
    }

    /**
     * Called when the user pulls the list down.
     */
    protected void onRefreshStarted() {
    }

    protected void cancelSwipeRefreshing() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
