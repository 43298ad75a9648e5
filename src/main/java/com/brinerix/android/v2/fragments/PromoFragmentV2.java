/*
 * Hosts the promo code list inside its own layout, with the same title as the list. Once its views
 * are set up, it places a new PromoCodesListFragmentV2 through the child fragment manager.
 */
package com.brinerix.android.v2.fragments;

import android.os.Bundle;
import android.view.View;

import com.brinerix.android.R;

public class PromoFragmentV2
        extends BaseAnimatedFragment {

    private PromoCodesListFragmentV2 promocodeFragment;

    public static PromoFragmentV2 newInstance() {
        return new PromoFragmentV2();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_promo_v2;
    }

    @Override
    protected void initViews(View view) {
        // The child manager makes the list belong to this fragment rather than to the activity.
        replaceFragment(promocodeFragment=PromoCodesListFragmentV2.newInstance(),true, getChildFragmentManager());
    }

    @Override
    protected String getTitle() {
        return getString(R.string.promocodes);
    }
}
