package com.brinerix.android.v2.fragments;

import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.response.InAppsResponse;
import com.brinerix.android.v2.dialogs.BuyPointsDialogV2;

/**
 * Handles the in-app purchase list. It picks the coin or real list from the mode active when the
 * response arrives, and the last argument marks real mode.
 */
class CreateRoomFragmentV2$5 extends RestFactory.CallbackResponse<InAppsResponse>
{

    final CreateRoomFragmentV2 fragment;
    final BuyPointsDialogV2 dialog;

    @Override
    public void result(InAppsResponse data)
    {
        if(!fragment.isReal)
            dialog.setInAppsList(data.getCoinsList(), data.getInvite(), data.getAdvertising(), fragment.adsEnabled, false);
        else
            dialog.setInAppsList(data.getRealList(), data.getInvite(), data.getAdvertising(), fragment.adsEnabled, true);
        dialog.show(fragment.getFragmentManager(), BuyPointsDialogV2.class.getSimpleName());
    }

    CreateRoomFragmentV2$5(CreateRoomFragmentV2 fragment, BuyPointsDialogV2 dialog)
    {
        super();
        this.fragment = fragment;
        this.dialog = dialog;
    }
}
