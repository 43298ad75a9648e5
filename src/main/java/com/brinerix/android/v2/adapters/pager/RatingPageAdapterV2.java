package com.brinerix.android.v2.adapters.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.TextView;

import com.brinerix.android.v2.fragments.rating.RatingListFragmentV2;
import com.brinerix.android.v2.fragments.rating.UserRatingPanelListener;

/**
 * The rating pages: even positions the monthly rating, odd ones the overall rating (the tab order
 * of RatingPagerFragmentV2). Both lists share the parent's user count view.
 */
public class RatingPageAdapterV2 extends FragmentPagerAdapter {

    private static final int PAGES = 2;

    private final UserRatingPanelListener listener;
    private final TextView countOfUsers;

    public RatingPageAdapterV2(FragmentManager fm, UserRatingPanelListener listener, TextView countOfUsers) {
        super(fm);
        this.listener = listener;
        this.countOfUsers = countOfUsers;
    }

    @Override
    public Fragment getItem(int position) {
        return RatingListFragmentV2.newInstance(position % 2 != 0, listener, countOfUsers);
    }

    @Override
    public int getCount() {
        return PAGES;
    }
}
