/*
 * Final step of a password reset: it takes a new password and sends it with the phone and
 * confirmation code gathered earlier. newInstance stores the phone request and code through
 * chained setters before the view exists, and setNewPwd reads both when sending. On success it
 * looks up a LoginFragmentV2 by its class name tag. If found, it hands that fragment the phone
 * through setNumber and returns the back stack to it; otherwise it returns to the profile screen.
 */
package com.brinerix.android.v2.fragments.auth;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.CheckPhoneRequest;
import com.brinerix.android.rest.models.requests.NewPwdRequest;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.fragments.BaseAnimatedFragment;
import com.brinerix.android.v2.fragments.ProfileFragmentV2;

import okhttp3.ResponseBody;

public class NewPwdFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener,
        View.OnFocusChangeListener {
    private TextInputEditText pwd;
    private TextView pwdError;
    private TextInputLayout pwdLayout;
    /**
     * Supplies the phone number sent with the new password and later passed to the login screen.
     */
    private CheckPhoneRequest checkPhoneRequest;
    private String code;

    /**
     * Both values must be set before setNewPwd runs, since it uses them without a null check.
     */
    public static NewPwdFragmentV2 newInstance(CheckPhoneRequest checkPhoneRequest, String code){
        return new NewPwdFragmentV2().setCheckPhoneRequest(checkPhoneRequest).setCode(code);
    }

    public NewPwdFragmentV2 setCheckPhoneRequest(CheckPhoneRequest checkPhoneRequest) {
        this.checkPhoneRequest = checkPhoneRequest;
        return this;
    }

    public NewPwdFragmentV2 setCode(String code) {
        this.code = code;
        return this;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_new_pwd_v2;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.change_password);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focuses the password field and shows the keyboard each time the fragment starts.
        pwd.requestFocus();
        Utils.showKeyboardForView(getContext(), pwd);
    }

    @Override
    protected void initViews(View view) {
        pwd = (TextInputEditText) view.findViewById(R.id.pwd);
        pwdError = (TextView) view.findViewById(R.id.pwdError);
        pwdLayout = (TextInputLayout) view.findViewById(R.id.pwdLayout);

        pwdLayout.setHintTextAppearance(R.style.hint_appearance);
        pwdLayout.findViewById(R.id.text_input_password_toggle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    SoundManager.positiveClick(getContext());
                }
                return false;
            }
        });
        pwd.setOnFocusChangeListener(this);
        pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard action runs the same check and request as the button; returning
                // false keeps the default action.
                if (checkPwdData()) {

                    setNewPwd();
                }
                return false;
            }
        });
        pwd.setOnClickListener(this);
        view.findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the login button acts here; clicks on the password field match no case.
        switch (v.getId()) {
            case R.id.login:
                SoundManager.positiveClick(getContext());
                if (checkPwdData()) {
                    setNewPwd();
                }
                break;
        }
    }

    private void setNewPwd() {
        enqueue(getClient().newPwd(new NewPwdRequest(checkPhoneRequest.getPhone(), code, Utils.getStringFromView(pwd))), new RestFactory.CallbackResponse<ResponseBody>() {
            @Override
            public void result(ResponseBody data) {
                cancelProgressDialog();
                SoundManager.login(getContext());


                // Finds the login screen by the tag equal to its simple class name, the same name
                // used to pop the back stack.
                Fragment fragment = getFragmentManager().findFragmentByTag(LoginFragmentV2.class.getSimpleName());
                if (fragment != null && fragment instanceof LoginFragmentV2) {
                    ((LoginFragmentV2) fragment).setNumber(checkPhoneRequest.getPhone());
                    moveToFragmentInBackStack(LoginFragmentV2.class.getSimpleName());
                } else {
                    moveToFragmentInBackStack(ProfileFragmentV2.class.getSimpleName());
                }
            }
        });
    }

    /**
     * Example: "" gives the empty message; "abc12" (5 chars) gives the length message; "abc123"
     * passes and clears the error.
     */
    private boolean checkPwdData() {
        boolean valid = false;
        String pwdStr = Utils.getStringFromView(pwd);
        if (TextUtils.isEmpty(pwdStr)) {
            pwdError.setText(getString(R.string.pwd_is_empty_validation));
        } else if (pwdStr.length() < 6) {
            pwdError.setText(getString(R.string.pwd_lenght_validation));
        } else {
            pwdError.setText("");
            valid = true;
        }
        return valid;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.pwd && hasFocus) {
            SoundManager.positiveClick(getContext());
        }
    }
}
