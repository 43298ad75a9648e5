/*
 * A history screen built on the bottom-panel base. It loads HistoryFragmentV2 and a
 * HistoryPanelView of filter toggles, passing the panel's changes straight to the fragment's
 * setHistoryFilters. The sort menu item shows or hides the panel with a transition and swaps the
 * item's icon between blue (open) and white (closed). Closing the panel also deselects every
 * filter.
 */
package com.brinerix.android.v2.activities;

import android.os.Bundle;
import android.support.transition.TransitionManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.v2.fragments.HistoryFragmentV2;
import com.brinerix.android.v2.utils.views.HistoryPanelView;

public class HistoryActivityV2 extends BaseBottomDialogActivityV2 implements HistoryPanelView.OnHistoryInfoListener {

    /**
     * Set in onCreateOptionsMenu; the sort branch uses it, so the menu must have been created
     * before a selection arrives.
     */
    private MenuItem sortItem;
    private HistoryPanelView historyPanel;
    private HistoryFragmentV2 historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_v2);
        initViews();
    }

    @Override
    protected void initViews() {
        initToolbar();
        // The fragment reference is kept so the menu handler can reach its RecyclerView and the
        // filter callback can reach its filters.
        replaceFragment(historyFragment = HistoryFragmentV2.newInstance(), true);
        super.initViews();
        historyPanel = (HistoryPanelView) findViewById(R.id.historyPanel);
        historyPanel.setHistoryListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history_menu_v2, menu);
        sortItem = menu.findItem(R.id.sort);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The click sound plays for every menu item, not only sort.
        SoundManager.positiveClick(this);
        switch (item.getItemId()) {
            case R.id.sort:
                historyFragment.getRecyclerView().stopScroll();
                historyFragment.getRecyclerView().stopNestedScroll();
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rootView));
                if (historyPanel.getVisibility() == View.VISIBLE) {
                    historyPanel.setVisibility(View.GONE);
                    historyPanel.deselectAll();
                    sortItem.setIcon(R.drawable.icon_sort_white_v2);
                } else {
                    historyPanel.setVisibility(View.VISIBLE);
                    sortItem.setIcon(R.drawable.icon_sort_blue_v2);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onHistoryInfoChange(boolean results, boolean otherEvents, boolean points, boolean real, boolean rating) {
        historyFragment.setHistoryFilters(results, otherEvents, points, real, rating);
    }

    @Override
    public void onBackPressed() {
        // The base class decides what back does. The negative sound plays only when that decision
        // finished the activity, for example when the panel was already hidden and one back-stack
        // entry remained.
        super.onBackPressed();
        if(isFinishing()) {
            SoundManager.negativeClick(getContext());
        }
    }
}
