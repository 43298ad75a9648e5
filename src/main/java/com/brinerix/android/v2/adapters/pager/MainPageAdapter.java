package com.brinerix.android.v2.adapters.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brinerix.android.rest.models.Room;
import com.brinerix.android.v2.fragments.lobby.PrivateRoomsListFragmentV2;
import com.brinerix.android.v2.fragments.lobby.PublicRoomsListFragmentV2;

/**
 * The lobby pages: 0 coin rooms, 1 real rooms (the order of the tabs in VPTabsV2), each either the
 * public or the private list. After setPublicRooms and notifyDataSetChanged every page is built
 * again, so the lists swap.
 */
public class MainPageAdapter extends FragmentStatePagerAdapter {

    private static final int PAGES = 2;

    private boolean isPublicRooms;

    public MainPageAdapter(FragmentManager fm, boolean isPublicRooms) {
        super(fm);
        this.isPublicRooms = isPublicRooms;
    }

    public void setPublicRooms(boolean publicRooms) {
        isPublicRooms = publicRooms;
    }

    @Override
    public Fragment getItem(int position) {
        String currency = position == 0 ? Room.COIN : Room.REAL;
        return isPublicRooms
                ? PublicRoomsListFragmentV2.newInstance(currency)
                : PrivateRoomsListFragmentV2.newInstance(currency);
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public int getItemPosition(Object object) {
        // Drops the pages on notifyDataSetChanged, so they are built again for the current mode.
        return POSITION_NONE;
    }
}
