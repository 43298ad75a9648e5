/*
 * A settings screen that sets up the toolbar, then opens either the profile fragment or the config
 * fragment depending on the OPEN_PROFILE intent extra (false when absent). Back finishes the
 * activity with a negative click sound when the back stack holds one entry or none; otherwise it
 * pops the stack.
 */
package com.brinerix.android.v2.activities;

import android.os.Bundle;

import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.v2.fragments.ConfigFragmentV2;
import com.brinerix.android.v2.fragments.ProfileFragmentV2;

public class ConfigActivityV2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_v2);
        initViews();
        if (getIntent().getBooleanExtra("OPEN_PROFILE", false)) {
            replaceFragment(ProfileFragmentV2.newInstance(), true);
        } else {
            replaceFragment(ConfigFragmentV2.newInstance(), true);
        }
    }

    @Override
    protected void initViews() {
        initToolbar();
    }

    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() <= 1){
            SoundManager.negativeClick(getContext());
            finish();
        }else{
            super.onBackPressed();
        }
    }

}
