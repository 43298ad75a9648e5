/*
 * Holds the main pager, whose adapter is built with a flag for public or private rooms. It
 * registers itself with the main activity each time its view is asked for. It tells a waiting
 * InitViewListener once the pager exists, and it applies a changed flag through setPublicRooms
 * followed by notifyDataSetChanged.
 */
package com.brinerix.android.v2.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinerix.android.R;
import com.brinerix.android.v2.adapters.pager.MainPageAdapter;

public class ViewPagerFragmentV2 extends BaseFragmentV2  {
    protected boolean isPublicRooms = true;
    private InitViewListener initViewListener;
    private ViewPager pager;
    private MainPageAdapter adapter;
    private View view;
    public static ViewPagerFragmentV2 newInstance(final boolean isPublic) {
        ViewPagerFragmentV2 fragment = new ViewPagerFragmentV2();
        fragment.isPublicRooms = isPublic;
        return fragment;
    }

    /**
     * Only stores the flag; the adapter sees it at the next notifyDataSetChanged.
     */
    public void setPublicRooms(final boolean publicRooms) {
        isPublicRooms = publicRooms;
    }

    public void setInitViewListener(final InitViewListener initViewListener) {
        this.initViewListener = initViewListener;
        // If the pager already exists the listener runs at once; otherwise initViews runs it, so
        // it fires whether it is set before or after the views are built.
        if (pager != null) {
            initViewListener.onViewsInit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        getMainActivity().setViewPagerFragmentV2(this);
        // The view is built only on the first call; later calls return the same view object, which
        // keeps its pager and adapter.
        return view == null ? view = super.onCreateView(inflater, container, savedInstanceState) : view;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_pager_v2;
    }

    @Override
    protected void initViews(final View view) {
        pager = (ViewPager) view.findViewById(R.id.pager);
        pager.setAdapter(adapter = new MainPageAdapter(getChildFragmentManager(), isPublicRooms));
        if (initViewListener != null) {
            initViewListener.onViewsInit();
        }
    }

    public ViewPager getPager() {
        return pager;
    }

    public void notifyDataSetChanged() {
        // Before initViews there is no adapter, and this does nothing.
        if (adapter != null) {
            adapter.setPublicRooms(isPublicRooms);
            adapter.notifyDataSetChanged();
        }
    }

    public interface InitViewListener {
        void onViewsInit();
    }
}
