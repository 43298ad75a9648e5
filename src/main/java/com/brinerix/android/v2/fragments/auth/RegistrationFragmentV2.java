/*
 * Registers a new account from a phone number (country dial code plus local part), a password and
 * a promo field. The country starts from the SIM, and the picker changes it through
 * onActivityResult, as on the login screen. The register button runs checkData: number first, then
 * password. Only when both pass does registration() send the request. If the server reports
 * success, the same request object opens the confirm-code screen, which finishes the sign-up.
 */
package com.brinerix.android.v2.fragments.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.RegistrationRequest;
import com.brinerix.android.rest.models.response.StatusResponse;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.activities.CountrySelectActivity;
import com.brinerix.android.v2.fragments.BaseAnimatedFragment;
import com.brinerix.android.v2.utils.Country;

import retrofit2.Call;

public class RegistrationFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener,
        View.OnFocusChangeListener {
    private TextInputEditText pwd;
    private TextInputEditText number;
    private TextInputEditText code;
    private TextInputEditText promo;

    private TextView numError;
    private TextView pwdError;
    private TextInputLayout pwdLayout;
    private TextInputLayout numLayout;
    private TextInputLayout codeLayout;
    private TextInputLayout promoLayout;

    private ImageView iconFlag;

    /**
     * Held on the instance, so a rebuilt view keeps the country picked earlier instead of asking
     * the SIM again.
     */
    private Country currentCountry;
    /**
     * Request code for the picker, checked in onActivityResult; login uses 32.
     */
    private static final int SELECT_COUNTRY = 33;

    public static RegistrationFragmentV2 newInstance() {
        return new RegistrationFragmentV2();
    }

    @Override
    protected boolean isAnimatedForFirstInsert() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_registration_v2;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.registration);
    }

    @Override
    protected void initViews(View view) {
        // Sends an analytics event each time the registration view is built.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(AnalyticsConstants.REGISTRATION_POPUP);
        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());

        pwd = (TextInputEditText) view.findViewById(R.id.pwd);
        number = (TextInputEditText) view.findViewById(R.id.number);
        code = (TextInputEditText) view.findViewById(R.id.code);
        promo = (TextInputEditText) view.findViewById(R.id.promo);

        numError = (TextView) view.findViewById(R.id.numError);
        pwdError = (TextView) view.findViewById(R.id.pwdError);
        pwdLayout = (TextInputLayout) view.findViewById(R.id.pwdLayout);
        numLayout = (TextInputLayout) view.findViewById(R.id.numLayout);
        codeLayout = (TextInputLayout) view.findViewById(R.id.codeLayout);
        promoLayout = (TextInputLayout) view.findViewById(R.id.promoLayout);

        // These three fields play a click sound when they gain focus; see onFocusChange.
        pwd.setOnFocusChangeListener(this);
        number.setOnFocusChangeListener(this);
        promo.setOnFocusChangeListener(this);

        iconFlag = (ImageView) view.findViewById(R.id.iconFlag);
        numLayout.setHintTextAppearance(R.style.hint_appearance);
        pwdLayout.setHintTextAppearance(R.style.hint_appearance);
        promoLayout.setHintTextAppearance(R.style.hint_appearance);
        // Plays a sound when the password visibility toggle is pressed; returning false lets the
        // toggle still handle the touch.
        pwdLayout.findViewById(R.id.text_input_password_toggle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    SoundManager.positiveClick(getContext());
                }
                return false;
            }
        });

        view.findViewById(R.id.registration).setOnClickListener(this);
        codeLayout.setOnClickListener(this);
        code.setOnClickListener(this);
        iconFlag.setOnClickListener(this);

        // The SIM is asked only when no country is held yet; a null result falls back in
        // applyDataForCode.
        if(currentCountry == null) {
            currentCountry = Country.getCountryFromSIM(getContext());
        }
        applyDataForCode(currentCountry);
    }

    /**
     * Puts the dial code into the code field, later joined with the number, and shows the flag.
     * Null falls back to Country.COUNTRIES[0].
     */
    private void applyDataForCode(Country country) {
        if(country == null) {
            country = Country.COUNTRIES[0];
        }
        code.setText(country.getDialCode());
        iconFlag.setImageResource(country.getFlag());
    }

    @Override
    public void onClick(View v) {
        // The register button validates and sends. The code field, its layout and the flag open
        // the country picker.
        switch (v.getId()) {
            case R.id.registration:
                SoundManager.positiveClick(getContext());
                registration();
                break;
            case R.id.codeLayout:
            case R.id.iconFlag:
            case R.id.code:{
                SoundManager.positiveClick(getContext());
                startActivityForResult(new Intent(getContext(), CountrySelectActivity.class), SELECT_COUNTRY);
                break;
            }
        }
    }

    /**
     * Nothing is sent unless checkData passes. The request is built once and kept final, so the
     * confirm-code screen gets exactly the phone, password and promo that were sent.
     */
    private void registration() {
        if (checkData()) {
            final RegistrationRequest registrationRequest = new RegistrationRequest(getFullPhoneNumber(), Utils.getStringFromView(pwd), Utils.getStringFromView(promo));
            Call<StatusResponse> call = getClient().registrationConfirm(registrationRequest);
            enqueue(call, new RestFactory.CallbackResponse<StatusResponse>() {
                @Override
                public void result(StatusResponse data) {
                    // The analytics event fires for every response that reaches result, before
                    // success is checked. A failed status only closes the dialog and leaves the
                    // user on this screen with no message.
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                            .setCategory(AnalyticsConstants.REGISTRATION_CONTINUE);
                    ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
                    cancelProgressDialog();
                    if (data.isSuccess()) {
                        replaceFragment(ConfirmCodeFragmentV2.newInstance(registrationRequest), true);
                    }
                }
            });
        }
    }

    /**
     * Dial code then local number, e.g. "+44" and "7700900123" give "+447700900123".
     */
    protected String getFullPhoneNumber() {
        return Utils.getStringFromView(code) + Utils.getStringFromView(number);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker keeps the current country. A chosen one is read from the "COUNTRY"
        // extra and applied.
        if(requestCode == SELECT_COUNTRY && resultCode == Activity.RESULT_OK) {
            currentCountry = (Country) data.getSerializableExtra("COUNTRY");
            applyDataForCode(currentCountry);
        }
    }

    /**
     * The password is checked only after the number passes, with the same six-character minimum as
     * the new-password screen. Example: "12345" fails, "123456" passes.
     */
    private boolean checkData() {
        boolean valid = false;
        String pwdStr = Utils.getStringFromView(pwd);

        if (checkPhoneNumber()) {
            if (TextUtils.isEmpty(pwdStr)) {
                pwdError.setText(getString(R.string.pwd_is_empty_validation));
            } else if (pwdStr.length() < 6) {
                pwdError.setText(getString(R.string.pwd_lenght_validation));
            } else {
                pwdError.setText("");
                valid = true;
            }
        }
        return valid;
    }


    /**
     * Same three checks in the same order as on the login screen: empty, format of the joined
     * string, then libphonenumber with prefix and number separate. The first failure sets the
     * number error; success clears it.
     */
    private boolean checkPhoneNumber() {
        boolean valid = false;
        String phoneNumberStr = Utils.getStringFromView(number);
        String pref = Utils.getStringFromView(code);

        if (TextUtils.isEmpty(phoneNumberStr)) {
            numError.setText(getString(R.string.number_is_empty_validation));
        } else if (!Utils.isValidPhoneNumber(pref + phoneNumberStr)) {
            numError.setText(getString(R.string.invalid_num_format_validation));
        } else if (!Utils.validateUsingLibphonenumber(getContext(), pref, phoneNumberStr)) {
            numError.setText(getString(R.string.invalid_num_format_validation));
        } else {
            numError.setText("");
            valid = true;
        }
        return valid;
    }

    /**
     * Sound plays only when the password, number or promo field gains focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if ((id == R.id.pwd || id == R.id.number || id == R.id.promo)
                && hasFocus) {
            SoundManager.positiveClick(getContext());
        }
    }
}
