/*
 * Builds the two currency tabs, coins and real, on a TabLayout tied to the fragment's ViewPager.
 * It styles the selected tab, shows balance counters, and tells each registered CurrencyListener
 * which currency is active (0 for coins, 1 for real). Tab creation waits for the fragment's
 * view-init callback, because the pager is missing before then, and applyDataTabs retries it while
 * the tabs are still absent. Unregistered users who pick a tab other than coins trigger a
 * registration dialog request over EventBus.
 */
package com.brinerix.android.v2.vp;

import android.graphics.Color;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.fragments.ViewPagerFragmentV2;
import com.brinerix.android.v2.utils.bus.OpenRegistrationDialogEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VPTabsV2 implements View.OnClickListener {
    TabLayout tabLayout;
    ViewPagerFragmentV2 viewPagerFragmentV2;
    private TabLayout.Tab tabCoins;
    private TabLayout.Tab tabReal;
    private List<CurrencyListener> currencyListeners = new ArrayList<>();
    private ImageView adsIcon;
    private View mainView;
    private TabLayout.ViewPagerOnTabSelectedListener listener;
    private View coinsView;
    private View realView;
    /**
     * Stays true until the first tab selection, the one TabLayout makes itself when the coins tab
     * is added, so that selection plays no click sound.
     */
    private boolean firstSelectionTab = true;

    public VPTabsV2(View mainView, ViewPagerFragmentV2 viewPagerFragmentV2) {
        this.mainView = mainView;
        this.viewPagerFragmentV2 = viewPagerFragmentV2;
        initView();
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public void addCurrencyListener(CurrencyListener currencyListener) {
        currencyListeners.add(currencyListener);
    }

    public interface CurrencyListener {
        void onCurrencySelected(int index);
    }


    private void initView() {
        tabLayout = (TabLayout) mainView.findViewById(R.id.tabLayout);
        adsIcon = (ImageView) mainView.findViewById(R.id.iconAds);
        View adsView = mainView.findViewById(R.id.ads);
        adsView.setVisibility(View.INVISIBLE);

        viewPagerFragmentV2.setInitViewListener(new ViewPagerFragmentV2.InitViewListener() {
            @Override
            public void onViewsInit() {
                applyTabs();
            }
        });
    }

    private void applyTabs() {
        // With no pager yet, nothing is built and tabReal stays null, so a later applyDataTabs
        // call tries again.
        if (viewPagerFragmentV2.getPager() != null) {
            viewPagerFragmentV2.getPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            // The previous tab-selected listener is removed so that a repeated call does not leave
            // two listeners driving the pager.
            if (listener != null)
                tabLayout.removeOnTabSelectedListener(listener);

            tabLayout.addOnTabSelectedListener(listener = new TabLayout.ViewPagerOnTabSelectedListener(viewPagerFragmentV2.getPager()) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The registration request does not block the switch: super still moves the
                    // pager to the chosen tab.
                    if (!UserStorage.getInstance().getUserData().isRegister() && !tab.equals(tabCoins)) {
                        openRegisterDialog();
                    }
                    super.onTabSelected(tab);

                    if (tab.getCustomView() != null) {
                        select(tab.getCustomView());
                        // The coins tab is recognised by the root id of its inflated layout, so
                        // the coins layout must keep the coins id on its root view.
                        boolean isCoin = tab.getCustomView().getId() == R.id.coins;

                        adsIcon.setImageResource(isCoin ? R.drawable.icon_coins_border_v2 : R.drawable.icon_real_border_v2);
                        tabLayout.setSelectedTabIndicatorColor(tabLayout.getContext().getResources().getColor(isCoin ? R.color.tabIndicationColor : R.color.colorAccent));
                        for (CurrencyListener currencyListener : currencyListeners) {
                            currencyListener.onCurrencySelected(isCoin ? 0 : 1);
                        }
                        if (!firstSelectionTab)
                            SoundManager.positiveClick(tab.getCustomView().getContext());
                        else firstSelectionTab = false;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    if (tab.getCustomView() != null) {
                        unSelect(tab.getCustomView());
                    }
                }
            });
            // The selected listener is attached before the tabs are added, so the automatic
            // selection of the first tab already styles it and notifies the currency listeners
            // with index 0.
            tabLayout.addTab(tabCoins = tabLayout.newTab().setCustomView(coinsView = View.inflate(tabLayout.getContext(), R.layout.item_navagation_panel_coins, null)));
            tabLayout.addTab(tabReal = tabLayout.newTab().setCustomView(realView = View.inflate(tabLayout.getContext(), R.layout.item_navagation_panel_real, null)));
            tabLayout.setSelectedTabIndicatorColor(tabLayout.getContext().getResources().getColor(R.color.tabIndicationColor));
            applyDataTabs();
            tabLayout.setClickable(true);
        }
    }

    private void openRegisterDialog() {
        EventBus.getDefault().post(new OpenRegistrationDialogEvent());
    }

    public void applyDataTabs() {
        // Before the tabs exist, this tries to build them. If that succeeds, applyTabs ends by
        // calling this method again with tabReal set, so the recursion stops there. If the pager
        // is still missing, the counters are not updated.
        if (tabReal == null) {
            applyTabs();
            return;
        } else {
            UserData userData = UserStorage.getInstance().getUserData();
            ViewHolder realVH = getVH(realView != null ? realView : (realView = tabReal.getCustomView()));
            // The counters are ShortNumberTextView, so a balance of 25000 shows as "25K" when
            // shortening is on.
            realVH.counter.setText(String.valueOf(userData.getBalance().getReal()));

            ViewHolder coinsVh = getVH(coinsView != null ? coinsView : (coinsView = tabCoins.getCustomView()));
            coinsVh.counter.setText(String.valueOf(userData.getBalance().getCoins()));
        }
    }

    /**
     * The holder is cached on the tab view under a resource-id tag key, so each tab view's
     * children are looked up only once.
     */
    private ViewHolder getVH(View tabView) {
        ViewHolder vh = (ViewHolder) tabView.getTag(R.integer.bs_grid_colum);
        if (vh == null) {
            vh = new ViewHolder(tabView);
            tabView.setTag(R.integer.bs_grid_colum, vh);
        }
        return vh;
    }

    private void select(View root) {
        ViewHolder vh = getVH(root);
        vh.title.setTextColor(Color.WHITE);
        vh.counter.setTextColor(Color.WHITE);
    }

    private void unSelect(View root) {
        ViewHolder vh = getVH(root);
        vh.title.setTextColor(root.getContext().getResources().getColor(R.color.textColorGrey_v2));
        // Unselected tabs turn both title and counter grey; select sets both back to white.
        vh.counter.setTextColor(root.getContext().getResources().getColor(R.color.textColorGrey_v2));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ads:
                break;
        }
    }

    /**
     * Holds the icon, title and counter of one tab's custom layout; the counter view must be a
     * ShortNumberTextView or the cast fails.
     */
    public class ViewHolder {
        ImageView icon;
        TextView title;
        ShortNumberTextView counter;

        public ViewHolder(View root) {
            icon = (ImageView) root.findViewById(R.id.icon);
            title = (TextView) root.findViewById(R.id.title);
            counter = (ShortNumberTextView) root.findViewById(R.id.counter);
        }
    }
}
