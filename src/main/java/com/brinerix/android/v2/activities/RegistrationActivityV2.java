/*
 * Hosts the sign-in flow: a true LOGIN_OR_REGISTRATION extra shows the registration fragment, and
 * false or a missing extra shows login. Back presses pop fragments until one entry remains, then
 * play a sound and finish.
 */
package com.brinerix.android.v2.activities;

import android.os.Bundle;

import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.v2.fragments.auth.LoginFragmentV2;
import com.brinerix.android.v2.fragments.auth.RegistrationFragmentV2;

public class RegistrationActivityV2 extends BaseActivity {

    public static final String LOGIN_OR_REGISTRATION = "LOGIN_OR_REGISTRATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_v2);
        initToolbar();

        replaceFragment(getIntent().getBooleanExtra(LOGIN_OR_REGISTRATION, false)
                ? RegistrationFragmentV2.newInstance()
                : LoginFragmentV2.newInstance(), true);
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onBackPressed() {
        // With one entry or none left, back plays the negative sound and finishes rather than
        // leaving an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            SoundManager.negativeClick(getContext());
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
