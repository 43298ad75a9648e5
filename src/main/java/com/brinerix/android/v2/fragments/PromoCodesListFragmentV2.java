/*
 * Shows the promo codes the signed-in user may see, as a paged list. The paging base class asks
 * for each page through getCall and passes the fetched items through onPreAddedProcessAdded to
 * filter them. It then shows them through the adapter that getAdapterInstance builds over the
 * inherited list.
 */
package com.brinerix.android.v2.fragments;

import android.support.v7.widget.RecyclerView;

import com.brinerix.android.R;
import com.brinerix.android.rest.models.PromoCode;
import com.brinerix.android.rest.models.response.PaginationResponse;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.adapters.PromocodeAdapterV2;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit2.Call;

public class PromoCodesListFragmentV2
        extends BasePagingFragment<PromoCode> {
    public static PromoCodesListFragmentV2 newInstance() {
        return new PromoCodesListFragmentV2();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_refresh_recycler_view_v2;
    }

    @Override
    protected Call<PaginationResponse<PromoCode>> getCall(int page) {
        // The page number chosen by the paging base class goes straight to the promo endpoint.
        return getClient().getAllPromo(page);
    }

    @Override
    protected ArrayList<PromoCode> onPreAddedProcessAdded(ArrayList<PromoCode> preProcessData) {
        // The owner id is a string, so the user's numeric id is turned into a string to compare: a
        // user with id 42 keeps codes owned by "42" and codes with no owner.
        for (Iterator<PromoCode> iterator = preProcessData.iterator(); iterator.hasNext(); ) {
            PromoCode promoCode = iterator.next();
            // Drops every code that has an owner other than the current user. Codes with no owner
            // are kept. The iterator removes, so the loop goes on past a removed code.
            if (promoCode.getOwnerId() != null && !promoCode.getOwnerId().equals(String.valueOf(UserStorage.getInstance().getUserData().getId()))) {
                iterator.remove();
            }
        }
        // The list is filtered in place and the same object is returned, not a copy.
        return preProcessData;
    }

    @Override
    protected RecyclerView.Adapter getAdapterInstance() {
        return new PromocodeAdapterV2(list, this);
    }

    @Override
    public void onCellClick(PromoCode item) {
    }

    @Override
    protected String getTitle() {
        return getString(R.string.promocodes);
    }
}
