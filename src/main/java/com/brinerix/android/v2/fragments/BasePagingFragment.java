package com.brinerix.android.v2.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brinerix.android.adapters.RVClickListener;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.Paging;

import java.util.ArrayList;

import retrofit2.Call;

/**
 * A pull-to-refresh list filled page by page from getCall. The first page loads once the views
 * are set (onViewCreate); the next one loads when the user scrolls near the end, while
 * isPaginationEnabled and the last response says more pages follow. Pulling the list, or
 * getData(.., true), loads again from page 1 and replaces the list.
 */
public abstract class BasePagingFragment<T> extends BasePullToRefreshFragment implements RVClickListener<T> {

    /**
     * How many rows before the end the next page is asked for.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;

    protected ArrayList<T> list = new ArrayList<>();
    protected RecyclerView.Adapter adapter;
    /**
     * The latest request; answers to older ones are dropped.
     */
    protected Call<? extends Paging<T>> call;
    /**
     * The latest page received.
     */
    protected Paging<T> response;
    private boolean loading;

    protected abstract Call<? extends Paging<T>> getCall(int page);

    /**
     * An adapter over list (or over data the subclass builds from it).
     */
    protected abstract RecyclerView.Adapter getAdapterInstance();

    @Override
    public abstract void onCellClick(T item);

    @Override
    protected void applyAdapter() {
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter = getAdapterInstance());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isPaginationEnabled() && !loading && hasNextPage() && isNearEnd(recyclerView)) {
                    getData(false, false);
                }
            }
        });
    }

    @Override
    protected void onViewCreate() {
        super.onViewCreate();
        getData(true, true);
    }

    @Override
    protected void onRefreshStarted() {
        getData(false, true);
    }

    /**
     * Loads page 1 again when fromFirstPage is true (the list is replaced when it arrives),
     * otherwise the page after the last one received. showProgress shows the progress dialog
     * while it loads.
     */
    protected void getData(boolean showProgress, boolean fromFirstPage) {
        int page = fromFirstPage || response == null ? 1 : response.getCurrentPage() + 1;
        load(getCall(page), showProgress, page == 1);
    }

    private <P extends Paging<T>> void load(final Call<P> pageCall, final boolean showProgress, final boolean firstPage) {
        call = pageCall;
        loading = true;
        enqueue(pageCall, new RestFactory.CallbackResponse<P>() {
            @Override
            public void result(P data) {
                if (pageCall != call) {
                    return;
                }
                loading = false;
                cancelProgressDialog();
                cancelSwipeRefreshing();
                response = data;
                if (firstPage) {
                    cleanData();
                }
                // A subclass returning null fills the list itself.
                ArrayList<T> added = onPreAddedProcessAdded(data.getData());
                if (added != null) {
                    list.addAll(added);
                    adapter.notifyDataSetChanged();
                    onPostNotifyData();
                }
            }

            @Override
            public void showProgressDialogCallback() {
                if (showProgress) {
                    showProgressDialog();
                }
            }

            @Override
            protected void cancelDialog() {
                if (pageCall != call) {
                    return;
                }
                loading = false;
                cancelProgressDialog();
                cancelSwipeRefreshing();
            }
        });
    }

    private boolean hasNextPage() {
        return response != null && response.getCurrentPage() != null && response.getLastPage() != null
                && response.getCurrentPage() < response.getLastPage();
    }

    private boolean isNearEnd(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            return lastVisible >= layoutManager.getItemCount() - 1 - LOAD_MORE_THRESHOLD;
        }
        return !recyclerView.canScrollVertically(1);
    }

    /**
     * Hook for the rows of a page before they are added to list. Returns the rows to add, or null
     * when the subclass fills list and notifies by itself.
     */
    protected ArrayList<T> onPreAddedProcessAdded(ArrayList<T> preProcessData) {
        return preProcessData;
    }

    /**
     * Called after the adapter was notified of newly added rows.
     */
    protected void onPostNotifyData() {
    }

    protected boolean isPaginationEnabled() {
        return true;
    }

    /**
     * Empties the list (done when page 1 arrives).
     */
    public void cleanData() {
        list.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected Paging<T> getResponse() {
        return response;
    }

    protected RecyclerView.Adapter getAdapter() {
        return adapter;
    }
}
