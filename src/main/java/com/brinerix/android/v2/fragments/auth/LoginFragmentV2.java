/*
 * Signs a user in with a phone number, built from a country dial code plus a local part, and a
 * password. initViews wires the fields and picks a starting country from the SIM. Tapping the code
 * or flag opens a country picker, and its result returns through onActivityResult to refresh the
 * dial code and flag. The login button or the password field's editor action validates the number
 * and then the password, and login() sends the auth request. On success the token is stored and
 * getUserData() loads the profile, then starts the main activity. Another screen can prefill the
 * number through setNumber.
 */
package com.brinerix.android.v2.fragments.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brinerix.android.R;
import com.brinerix.android.fcm.ClashIQFirebaseInstanceIdService;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.AuthRequest;
import com.brinerix.android.rest.models.response.AuthResponse;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.activities.CountrySelectActivity;
import com.brinerix.android.v2.fragments.BaseAnimatedFragment;
import com.brinerix.android.v2.utils.Country;
import com.brinerix.appodeal.AppodealInst;

import retrofit2.Call;

public class LoginFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener,
        View.OnFocusChangeListener {
    private TextInputEditText code;
    private TextInputEditText number;
    private TextView numError;
    private TextInputEditText pwd;
    private TextView pwdError;
    private TextInputLayout numLayout;
    private TextInputLayout pwdLayout;
    private ImageView iconFlag;
    /**
     * Full number handed in by setNumber; it stays null until then, and onViewStateRestored skips
     * it while it is empty.
     */
    private String phone;
    /**
     * Current country, held on the instance rather than the view, so a rebuilt view keeps the
     * picked country instead of asking the SIM again; forgot-password also receives it.
     */
    private Country country;

    /**
     * Request code that onActivityResult matches for the country picker.
     */
    private static final int SELECT_COUNTRY = 32;

    public static LoginFragmentV2 newInstance() {
        return new LoginFragmentV2();
    }

    @Override
    protected boolean isAnimatedForFirstInsert() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_login_v2;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.sign_in);
    }

    @Override
    protected void initViews(View view) {
        // Sends an analytics event each time initViews builds the login view.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setCategory(AnalyticsConstants.AUTHORIZATION_POPUP);
        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());

        iconFlag = (ImageView) view.findViewById(R.id.iconFlag);
        code = (TextInputEditText) view.findViewById(R.id.code);
        number = (TextInputEditText) view.findViewById(R.id.number);
        numError = (TextView) view.findViewById(R.id.numError);
        pwd = (TextInputEditText) view.findViewById(R.id.pwd);
        pwdError = (TextView) view.findViewById(R.id.pwdError);
        pwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        number.setOnFocusChangeListener(this);
        pwd.setOnFocusChangeListener(this);

        numLayout = (TextInputLayout) view.findViewById(R.id.numLayout);
        pwdLayout = (TextInputLayout) view.findViewById(R.id.pwdLayout);

        // Plays a click sound when the password visibility toggle is pressed; returning false
        // leaves the touch unconsumed, so the toggle still switches visibility.
        pwdLayout.findViewById(R.id.text_input_password_toggle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    SoundManager.positiveClick(getContext());
                }
                return false;
            }
        });
        numLayout.setHintTextAppearance(R.style.hint_appearance);
        pwdLayout.setHintTextAppearance(R.style.hint_appearance);

        pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Runs the same checks as the login button; checkLoginData repeats the number
                    // check and only then looks at the password. Returning false lets the keyboard
                    // action carry on as usual.
                    if (checkPhoneNumber() && checkLoginData()) {
                        login();
                    }
                return false;
            }
        });

        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.forgotPwd).setOnClickListener(this);
        view.findViewById(R.id.codeLayout).setOnClickListener(this);
        code.setOnClickListener(this);
        iconFlag.setOnClickListener(this);

        // Only the first build asks the SIM; if that gives null, applyDataForCode falls back to
        // the first listed country.
        if(country == null) {
            country = Country.getCountryFromSIM(getContext());
        }
        applyDataForCode(country);
    }

    /**
     * phone is set through setNumber() while the view is away. It is applied after the view's own
     * saved state, which would overwrite it. The dial code (phone has no "+") is removed from its
     * start so only the local part goes into the number field.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(!TextUtils.isEmpty(phone)) {
            String codeStr = code.getText().toString().replace("+", "");
            // Example: code field "+44" and phone "447700900123" give codeStr "44", so the field
            // gets "7700900123"; a phone such as "15551234" that lacks "44" at its start is shown
            // whole.
            number.setText(phone.startsWith(codeStr) ? phone.substring(codeStr.length()) : phone);
        }
    }

    /**
     * Writes the country's dial code into the code field, which getFullPhoneNumber later puts
     * before the local number, and shows its flag; null falls back to Country.COUNTRIES[0].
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
        // The code field, its layout and the flag all open the same picker. Forgot-password is
        // given the current country so it can start from the same dial code.
        switch (v.getId()) {
            case R.id.login:
                SoundManager.positiveClick(getContext());
                if (checkPhoneNumber() && checkLoginData()) {
                    login();
                }
                break;
            case R.id.codeLayout:
            case R.id.iconFlag:
            case R.id.code:{
                SoundManager.positiveClick(getContext());
                startActivityForResult(new Intent(getContext(), CountrySelectActivity.class), SELECT_COUNTRY);
                break;
            }
            case R.id.forgotPwd:
                SoundManager.positiveClick(getContext());
                replaceFragment(ForgotPwdFragmentV2.newInstance(country), true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the country unchanged. The selection is read from the
        // "COUNTRY" extra, cast to Country.
        if(resultCode == Activity.RESULT_OK && requestCode == SELECT_COUNTRY) {
            country = (Country) data.getSerializableExtra("COUNTRY");
            applyDataForCode(country);
        }
    }

    private void login() {
        // The request carries the stored device UUID, dial code plus local number, the raw
        // password and the app language.
        enqueue(getClient().oauth(new AuthRequest(UserStorage.getUUID(getContext()), getFullPhoneNumber()
                , Utils.getStringFromView(pwd), Utils.getLanguage())), new RestFactory.CallbackResponse<AuthResponse>() {
            @Override
            public void result(AuthResponse data) {
                // On success the progress dialog stays open until getUserData's callback closes
                // it; on an auth failure it is closed here with a toast and an error sound.
                if (!data.isAuthException()) {
                    Utils.hideKeyboard(getActivity());
                    UserStorage.getInstance().setToken(data.getAccessToken());
                    getUserData();
                    HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                            .setCategory(AnalyticsConstants.AUTHORIZATION);
                    ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
                } else {
                    cancelProgressDialog();
                    showToastMessage(R.string.message_wrong_login_data);
                    SoundManager.loginError(getContext());
                }
            }
        });
    }

    /**
     * Second step after a token is stored: it loads the profile, saves it, gives the user id to
     * Appodeal, registers the Firebase push token when the profile has push enabled, and finally
     * starts the main activity.
     */
    private void getUserData() {
        Call<UserData> call = RestFactory.getInstance().getClient().getUserData();
        enqueue(call, new RestFactory.CallbackResponse<UserData>() {
            @Override
            public void result(UserData data) {
                cancelProgressDialog();
                SoundManager.login(getContext());
                UserStorage.getInstance().saveUserData(data);
                // Reuses the existing Appodeal instance when there is one; otherwise it creates
                // one with the user id and then sets the same id.
                if(AppodealInst.getAppodealInst() != null) {
                    AppodealInst.getAppodealInst().setUserDataForAppodeal(getContext(), String.valueOf(data.getId()));
                } else {
                    AppodealInst.getAppodealInst(getContext(), String.valueOf(data.getId()), false).setUserDataForAppodeal(getContext(), String.valueOf(data.getId()));
                }
                if (data.isPushEnabled()) {
                    ClashIQFirebaseInstanceIdService.setTokenToServer(FirebaseInstanceId.getInstance().getToken(), getContext());
                }
                Utils.startMainActivity(getActivity(), true);
            }
        });
    }

    /**
     * Checks run in order and the first failure sets its message. An empty number is reported as
     * empty. Otherwise the prefix and number are checked joined, then separately with
     * libphonenumber. On a pass the error text is cleared and true is returned.
     */
    protected boolean checkPhoneNumber() {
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
     * The password is checked only after the number passes, so with a bad number any earlier
     * password error text stays as it was.
     */
    private boolean checkLoginData() {
        boolean valid = false;
        String pwdStr = Utils.getStringFromView(pwd);

        if (checkPhoneNumber()) {
            if (TextUtils.isEmpty(pwdStr)) {
                pwdError.setText(getString(R.string.pwd_is_empty_validation));
            } else {
                pwdError.setText("");
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Plain concatenation: "+44" and "7700900123" give "+447700900123".
     */
    protected String getFullPhoneNumber() {
        return Utils.getStringFromView(code) + Utils.getStringFromView(number);
    }

    /**
     * Takes effect only when the view is next (re)built, so call it before that.
     */
    public void setNumber(String phone) {
        this.phone = phone;
    }

    /**
     * The sound plays only when the number or password field gains focus, not when it loses it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if ((id == R.id.number || id == R.id.pwd)
                && hasFocus) {
            SoundManager.positiveClick(getContext());
        }
    }
}
