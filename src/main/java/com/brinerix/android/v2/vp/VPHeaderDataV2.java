/*
 * Drives the main screen header. It builds the currency tabs and the user data bar, swaps the main
 * background when the currency changes, and opens the settings or profile screen on clicks. A
 * refresh asks UserStorage to load user data from the server with this object as listener, and
 * that callback repaints the bar and the tab counters. UpdateHeaderEvent posts trigger a refresh
 * only while registerEventBus is in effect, so each registration needs a matching unregEventBus.
 */
package com.brinerix.android.v2.vp;

import android.content.Intent;
import android.view.View;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.activities.ConfigActivityV2;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.fragments.ViewPagerFragmentV2;
import com.brinerix.android.v2.utils.bus.UpdateHeaderEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VPHeaderDataV2 implements View.OnClickListener, VPTabsV2.CurrencyListener, UserStorage.UserDataListener {
    private View mainContent;
    private VPUserDataBarV2 userDataBarV2;
    private VPTabsV2 vpTabsV2;
    private final MainActivityV2 mainActivity;

    public VPHeaderDataV2(final MainActivityV2 mainActivity, ViewPagerFragmentV2 viewPagerFragmentV2) {
        this.mainActivity = mainActivity;
        // The tabs must exist before the bar, whose constructor registers its own currency
        // listener on them; this object is therefore notified before the bar on each selection.
        vpTabsV2 = new VPTabsV2(mainActivity.findViewById(R.id.navigation), viewPagerFragmentV2);
        vpTabsV2.addCurrencyListener(this);
        mainContent = mainActivity.findViewById(R.id.main_content);
        userDataBarV2 = new VPUserDataBarV2(mainActivity.findViewById(R.id.userDataBar), vpTabsV2, this, mainActivity);
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void updateUser(UpdateHeaderEvent updateHeaderEvent) {
        updateUserData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings:
                SoundManager.positiveClick(v.getContext());
                // Request code 1 is used for both the settings launch and the profile launch.
                mainActivity.startActivityForResult(new Intent(v.getContext(), ConfigActivityV2.class), 1);
                break;
            case R.id.avatar:
                // Tapping the avatar does nothing for users who are not registered.
                if (UserStorage.getInstance().getUserData().isRegister())
                    mainActivity.startActivityForResult(new Intent(v.getContext(), ConfigActivityV2.class)
                            .putExtra("OPEN_PROFILE", true), 1);
                break;
        }
    }

    public void unregEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCurrencySelected(final int currencySelectedIndex) {
        boolean isCoin = currencySelectedIndex == 0;
        // Index 0 means coins; any other index selects the real gradient.
        mainContent.setBackgroundResource(isCoin ? R.drawable.gradient_main_coins_v2 : R.drawable.gradient_main_real_v2);
    }

    public void updateUserData() {
        UserStorage.getInstance().getUserDataFromServer(this);
        // The ticket check runs right away on the currently stored data, before the server
        // response arrives.
        checkTicket();
    }

    @Override
    public void onUserUpdate() {
        userDataBarV2.applyDataForUser();
        vpTabsV2.applyDataTabs();
    }

    public VPTabsV2 getVpTabsV2() {
        return vpTabsV2;
    }

    public void checkTicket() {
        if (userDataBarV2 != null)
            userDataBarV2.checkTicket();
    }

    public void cancelTimer() {
        if (userDataBarV2 != null) userDataBarV2.cancelTimer();
    }
}
