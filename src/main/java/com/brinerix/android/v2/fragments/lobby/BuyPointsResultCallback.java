/*
 * Handles the in-app product list response: it closes the loading dialog and fills the given
 * buy-points dialog. It uses the coin list when the main activity's header tab at position 0 is
 * selected, and the real-currency list otherwise. The final boolean argument marks the
 * real-currency case. The dialog is then shown through the owning fragment's fragment manager.
 */
package com.brinerix.android.v2.fragments.lobby;

import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.response.InAppsResponse;
import com.brinerix.android.v2.activities.MainActivityV2;
import com.brinerix.android.v2.dialogs.BuyPointsDialogV2;

class BuyPointsResultCallback extends RestFactory.CallbackResponse<InAppsResponse> {

    final BaseRoomManagerFragmentV2 fragment;
    final BuyPointsDialogV2 dialog;

    BuyPointsResultCallback(BaseRoomManagerFragmentV2 fragment, BuyPointsDialogV2 dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void result(InAppsResponse data) {
        cancelDialog();
        MainActivityV2 mainActivityV2 = fragment.getMainActivity();
        if (mainActivityV2.getVpHeaderDataV2().getVpTabsV2().getTabLayout().getSelectedTabPosition() == 0) {
            dialog.setInAppsList(data.getCoinsList(), data.getInvite(), data.getAdvertising(),mainActivityV2.isShowAdsButton(),false);
        } else {
            dialog.setInAppsList(data.getRealList(), data.getInvite(), data.getAdvertising(),mainActivityV2.isShowAdsButton(),true);
        }
        dialog.show(fragment.getFragmentManager(), BuyPointsDialogV2.class.getSimpleName());
    }
}
