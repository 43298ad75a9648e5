/*
 * Fills the in-app purchase dialog from a server response and shows it, picking the offer list by
 * which currency tab is currently selected.
 */
package com.brinerix.android.v2.vp;

import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.response.InAppsResponse;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.dialogs.BuyPointsDialogV2;

class InAppsResultCallback extends RestFactory.CallbackResponse<InAppsResponse> {
    final VPTabsV2 vpTabsV2;
    final BuyPointsDialogV2 dialog;

    InAppsResultCallback(VPTabsV2 vpTabsV2, BuyPointsDialogV2 dialog) {
        this.vpTabsV2 = vpTabsV2;
        this.dialog = dialog;
    }

    @Override
    public void result(InAppsResponse data) {
        // The fragment's activity is null once the fragment is detached; in that case the response
        // is dropped and no dialog is shown.
        MainActivityV2 mainActivityV2 = (MainActivityV2) vpTabsV2.viewPagerFragmentV2.getActivity();
        if (mainActivityV2 != null) {
            // Tab 0 is the coins tab, so it gets the coins list with the last flag false; any
            // other tab gets the real list with the flag true.
            if (vpTabsV2.tabLayout.getSelectedTabPosition() == 0) {
                dialog.setInAppsList(data.getCoinsList(), data.getInvite(), data.getAdvertising(), mainActivityV2.isShowAdsButton(), false);
            } else {
                dialog.setInAppsList(data.getRealList(), data.getInvite(), data.getAdvertising(), mainActivityV2.isShowAdsButton(), true);
            }
            dialog.show(vpTabsV2.viewPagerFragmentV2.getFragmentManager(), BuyPointsDialogV2.class.getSimpleName());
        }
    }
}
