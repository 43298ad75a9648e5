/*
 * Collects a phone number to start a password reset. A dial-code box and flag come from the
 * country passed in, from Country.getCountryFromSIM, or from the first entry of Country.COUNTRIES.
 * Tapping the code, its layout or the flag opens CountrySelectActivity, whose result replaces the
 * dial code. The send button or the keyboard action validates the number and, if it passes, posts
 * forgotPwd with the dial code and number joined. On success, the same request object goes to
 * ConfirmCodeFragmentV2, which later resends and checks the code with it.
 */
package com.brinerix.android.v2.fragments.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.CheckPhoneRequest;
import com.brinerix.android.rest.models.response.StatusResponse;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.activities.CountrySelectActivity;
import com.brinerix.android.v2.fragments.BaseAnimatedFragment;
import com.brinerix.android.v2.utils.Country;

import retrofit2.Call;

public class ForgotPwdFragmentV2 extends BaseAnimatedFragment
        implements View.OnClickListener, View.OnFocusChangeListener {
    private TextInputLayout numLayout;
    private TextView numError;
    private TextInputEditText code, number;
    private Country country;
    private ImageView iconFlag;
    /**
     * Request code that links onActivityResult to the country picker started in onClick.
     */
    private static final int SELECT_COUNTRY = 32;

    public static ForgotPwdFragmentV2 newInstance(Country country) {
        return new ForgotPwdFragmentV2().setCountry(country);
    }

    public ForgotPwdFragmentV2 setCountry(Country country) {
        this.country = country;
        return this;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_forgot_pwd_v2;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.change_password);
    }

    @Override
    protected void initViews(View view) {
        iconFlag = (ImageView) view.findViewById(R.id.iconFlag);
        code = (TextInputEditText) view.findViewById(R.id.code);
        number = (TextInputEditText) view.findViewById(R.id.number);
        numError = (TextView) view.findViewById(R.id.numError);
        numLayout = (TextInputLayout) view.findViewById(R.id.numLayout);
        numLayout.setHintTextAppearance(R.style.hint_appearance);
        number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Returns true only when the number passed and was sent, marking the action
                // handled; otherwise the default handling continues.
                boolean isPhoneFull = false;
                if (checkPhoneNumber()) {
                    sendData();
                    isPhoneFull = true;
                }
                return isPhoneFull;
            }
        });
        number.setOnFocusChangeListener(this);
        view.findViewById(R.id.sendData).setOnClickListener(this);
        view.findViewById(R.id.codeLayout).setOnClickListener(this);
        code.setOnClickListener(this);
        iconFlag.setOnClickListener(this);
        // A country given to newInstance is used as is; otherwise the SIM lookup result is stored
        // in the field.
        if (country == null) country = Country.getCountryFromSIM(getContext());
        applyDataForCode(country);
    }

    private void applyDataForCode(Country country) {
        // A null country falls back to the first entry of Country.COUNTRIES for display only; the
        // field itself stays null.
        if (country == null) country = Country.COUNTRIES[0];
        code.setText(country.getDialCode());
        iconFlag.setImageResource(country.getFlag());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.codeLayout:
            case R.id.code:
            case R.id.iconFlag:
                SoundManager.positiveClick(getContext());
                startActivityForResult(new Intent(getContext(), CountrySelectActivity.class), SELECT_COUNTRY);
                break;
            case R.id.sendData:
                SoundManager.positiveClick(getContext());
                if (checkPhoneNumber()) {
                    sendData();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored. The chosen Country arrives as a
        // Serializable extra under "COUNTRY".
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_COUNTRY) {
            country = (Country) data.getSerializableExtra("COUNTRY");
            applyDataForCode(country);
        }
    }

    private void sendData() {
        final CheckPhoneRequest checkPhoneRequest =
                new CheckPhoneRequest(getFullPhoneNumber(), null);
        Call<StatusResponse> call = getClient().forgotPwd(checkPhoneRequest);
        enqueue(call, new RestFactory.CallbackResponse<StatusResponse>() {
            @Override
            public void result(StatusResponse data) {
                cancelProgressDialog();
                // On failure the progress dialog closes and the screen stays as it is, with no
                // message.
                if (data.isSuccess()) {
                    replaceFragment(ConfirmCodeFragmentV2.newInstance(checkPhoneRequest)
                            , true);
                }

            }
        });
    }

    protected boolean checkPhoneNumber() {
        // Checks run in order and stop at the first failure: an empty number, then
        // Utils.isValidPhoneNumber on dial code plus number, then
        // Utils.validateUsingLibphonenumber. Both format failures show the same message, and
        // success clears the error text.
        boolean isValid = false;
        String phoneNumberStr = Utils.getStringFromView(number);
        String pref = Utils.getStringFromView(code);
        if (TextUtils.isEmpty(phoneNumberStr)) {
            numError.setText(getString(R.string.number_is_empty_validation));
        } else if (!Utils.isValidPhoneNumber(pref + phoneNumberStr)) {
            numError.setText(getString(R.string.invalid_num_format_validation));
        } else if (!Utils.validateUsingLibphonenumber(getContext(), pref, phoneNumberStr)) {
            numError.setText(getString(R.string.invalid_num_format_validation));
        } else {
            isValid = true;
            numError.setText("");
        }
        return isValid;
    }

    protected String getFullPhoneNumber() {
        // Joins the dial-code text and number text with no separator; for example "+1" and "234"
        // give "+1234".
        return Utils.getStringFromView(code) + Utils.getStringFromView(number);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Plays the click sound only when the number box gains focus.
        if (view.getId() == R.id.number && hasFocus) {
            SoundManager.positiveClick(getContext());
        }
    }
}
