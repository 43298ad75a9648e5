/*
 * Runs the six-box verification code screen for sign-up (built with a RegistrationRequest) or
 * password reset (built with a CheckPhoneRequest). Each box holds one digit. Text watchers and
 * focus listeners push an extra character into the next box, step back when a box empties and
 * steer focus to the last filled box. After each of these moves the boxes are checked, and a full
 * code goes to the verify call for the current flow. A java.util.Timer started in onCreate counts
 * down thirty seconds and then enables the resend link; a successful resend disables it and
 * restarts the countdown.
 */
package com.brinerix.android.v2.fragments.auth;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.CheckPhoneRequest;
import com.brinerix.android.rest.models.requests.RegistrationRequest;
import com.brinerix.android.rest.models.response.StatusResponse;
import com.brinerix.android.rest.models.response.VerificationResponse;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.dialogs.InfoDialogV2;
import com.brinerix.android.v2.fragments.BaseAnimatedFragment;
import com.brinerix.android.v2.utils.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class ConfirmCodeFragmentV2 extends BaseAnimatedFragment implements View.OnClickListener {
    /**
     * The factory methods set only one of these two. Wherever both are tested, a non-null
     * registrationRequest picks the sign-up branch and checkPhoneRequest is used otherwise.
     */
    private RegistrationRequest registrationRequest;
    private CheckPhoneRequest checkPhoneRequest;
    private TextInputEditText digit1;
    private TextInputEditText digit2;
    private TextInputEditText digit3;
    private TextInputEditText digit4;
    private TextInputEditText digit5;
    private TextInputEditText digit6;
    private TextView sendAgain;
    /**
     * The six digit boxes in left-to-right order. This order decides where an extra character
     * goes, which box gets focus and how the code string is built.
     */
    private ArrayList<TextInputEditText> focusList;
    private Timer timer;
    /**
     * Countdown length in seconds; timeLeft counts down from it once per timer tick.
     */
    private static final int TIMEOUT = 30;
    private int timeLeft = TIMEOUT;
    private TextView timerText;
    /**
     * Stays false until the countdown ends, so taps on the resend link are ignored before then.
     * onClick and onStart both read it.
     */
    private boolean isResendEnabled = false;
    private TextView title;

    public static ConfirmCodeFragmentV2 newInstance(RegistrationRequest registrationRequest) {
        return new ConfirmCodeFragmentV2().setRegistrationRequest(registrationRequest);
    }

    public static ConfirmCodeFragmentV2 newInstance(CheckPhoneRequest checkPhoneRequest) {
        return new ConfirmCodeFragmentV2().setCheckPhoneRequest(checkPhoneRequest);
    }

    public ConfirmCodeFragmentV2 setCheckPhoneRequest(CheckPhoneRequest checkPhoneRequest) {
        this.checkPhoneRequest = checkPhoneRequest;
        return this;
    }

    public ConfirmCodeFragmentV2 setRegistrationRequest(RegistrationRequest registrationRequest) {
        this.registrationRequest = registrationRequest;
        return this;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_confirm_code_v2;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.verification);
    }

    @Override
    protected void initViews(View view) {
        digit1 = (TextInputEditText) view.findViewById(R.id.digit1);
        digit2 = (TextInputEditText) view.findViewById(R.id.digit2);
        digit3 = (TextInputEditText) view.findViewById(R.id.digit3);
        digit4 = (TextInputEditText) view.findViewById(R.id.digit4);
        digit5 = (TextInputEditText) view.findViewById(R.id.digit5);
        digit6 = (TextInputEditText) view.findViewById(R.id.digit6);
        focusList = new ArrayList<>();
        focusList.add(digit1);
        focusList.add(digit2);
        focusList.add(digit3);
        focusList.add(digit4);
        focusList.add(digit5);
        focusList.add(digit6);

        // Prevent blinking cursor
        digit1.setCursorVisible(false);
        digit2.setCursorVisible(false);
        digit3.setCursorVisible(false);
        digit4.setCursorVisible(false);
        digit5.setCursorVisible(false);
        digit6.setCursorVisible(false);

        // Each box gets three listeners: a watcher that keeps one digit per box, a pass-through
        // editor action listener, and a focus listener that redirects focus.
        for (int i = 0; i < focusList.size(); i++) {
            final TextInputEditText textInputEditText = focusList.get(i);
            textInputEditText.addTextChangedListener(new SimpleTextWatcher(textInputEditText) {
                @Override
                public void afterTextChanged(Editable s) {
                    // More than one character means a key was typed into a filled box with the
                    // caret after its digit. For example, digit2 holding "3" becomes "37": the "7"
                    // goes to the box after the focused one, digit2 is cut back to "3" and focus
                    // moves right.
                    if (s.toString().length() > 1) {
                        // Set text to next digit, caret after it, where the next key goes
                        TextInputEditText next = getNextViewAfterFocus();
                        next.setText(s.subSequence(1, 2));
                        next.setSelection(next.length());
                        // Remove separate digit
                        s.delete(1, 2);
                        View focus = textInputEditText.focusSearch(View.FOCUS_RIGHT);
                        if (focus != null) focus.requestFocus();
                        // Moving a digit forward may fill the sixth box, so the full code is
                        // checked here.
                        checkCodeFilled();
                    }
                    // A box emptied by backspace, or by the clearing after a wrong code, sends
                    // focus one box left. Repeated backspaces therefore walk back through the
                    // digits.
                    if (TextUtils.isEmpty(s)) {
                        View focus = textInputEditText.focusSearch(View.FOCUS_LEFT);
                        if (focus != null) focus.requestFocus();
                        checkCodeFilled();
                    }
                }
            });
            textInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    // Returning false leaves the editor action to the default handling.
                    return false;
                }
            });
            textInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Focus is always pulled to the last box holding a digit, or to digit1 when
                    // all are empty, so digits are added and erased only at the end. For example,
                    // with boxes 1–3 filled, tapping box 5 or box 1 moves focus back to box 3. The
                    // 50 ms post lets the current focus change finish before refocusing.
                    if (hasFocus) {
                        TextInputEditText prevEditView = getRecommendViewFocus();
                        if (prevEditView != null && !view.equals(prevEditView)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    prevEditView.requestFocus();
                                    // The caret goes after the single digit, so the next key adds
                                    // a second character and triggers the move into the next box.
                                    if (prevEditView.length() > 0)
                                        prevEditView.setSelection(1);
                                }
                            }, 50);
                        }
                    }
                }
            });
            sendAgain = (TextView) view.findViewById(R.id.sendAgain);
            timerText = (TextView) view.findViewById(R.id.timer);
            sendAgain.setOnClickListener(this);
            title = (TextView) view.findViewById(R.id.title);
            // The format string gets the phone number from whichever request is set. When
            // registrationRequest is null, checkPhoneRequest must be non-null here.
            title.setText(String.format(registrationRequest != null
                    ? getString(R.string.confirm_code) :
                    getString(R.string.confirm_code_change_pwd), registrationRequest != null ? registrationRequest.getPhone()
                    : checkPhoneRequest.getPhone()));
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // The countdown starts before any view exists. timer is still null on this first call, so
        // startTimer does not touch timerText.
        startTimer();
    }

    private void checkCodeFilled() {
        // Concatenates the text of all boxes in focusList order.
        StringBuilder builder = new StringBuilder();
        for (TextInputEditText textInputEditText : focusList) {
            builder.append(textInputEditText.getText());
        }
        // Each box holds at most one digit, so six characters means every box is filled (for
        // example "123456"), and the code is sent. Fewer characters do nothing.
        if (builder.length() >= focusList.size()) confirmCode(builder.toString());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the link color and timer visibility from isResendEnabled, so a restarted view
        // matches the current resend state.
        sendAgain.setTextColor(getResources().getColor(isResendEnabled
                ? R.color.blue_light : R.color.white_20_opacity));
        timerText.setVisibility(isResendEnabled ? View.INVISIBLE : View.VISIBLE);
        // Starts input at the first box with the keyboard shown; the focus listener then moves
        // focus to the last filled box if there is one.
        digit1.requestFocus();
        Utils.showKeyboardForView(getContext(), digit1);
    }


    private void confirmCode(final String code) {
        if (registrationRequest != null) {

            // Sign-up verification wraps the phone, the typed code and the promo code in a new
            // CheckPhoneRequest.
            Call<VerificationResponse> call = getClient().registrationConfirm(
                    new CheckPhoneRequest(registrationRequest.getPhone(),
                            code, registrationRequest.getPromoCode()));
            enqueue(call, new RestFactory.CallbackResponse<VerificationResponse>() {
                @Override
                public void result(VerificationResponse data) {
                    if (data.isSuccess()) {
                        SoundManager.login(getContext());
                        // The access token and user returned by the server are saved in
                        // UserStorage before the analytics event and the move to
                        // SetUpUserDataFragmentV2.
                        UserStorage.getInstance().setToken(data.getAccessToken().getToken());
                        UserStorage.getInstance().saveUserData(data.getUser());
                        cancelProgressDialog();
                        HitBuilders.EventBuilder builder =
                                new HitBuilders.EventBuilder()
                                        .setCategory(AnalyticsConstants.CONFIRM_CODE);
                        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());

                        replaceFragment(SetUpUserDataFragmentV2.newInstance(), true);
                    } else {
                        cancelProgressDialog();
                        SoundManager.loginError(getContext());
                        // Clearing every box fires each watcher's empty branch, which shifts focus
                        // left and rechecks the code. With no digits the check sends nothing, and
                        // entry restarts from digit1.
                        for (TextInputEditText text : focusList) {
                            text.setText("");
                        }
                        InfoDialogV2 dialog = new InfoDialogV2();
                        dialog.setTitle(getString(R.string.something_went_wrong));
                        dialog.setMessage(getString(R.string.wrong_code));
                        dialog.setButtonText(getString(R.string.close));
                        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
                    }
                }
            });
        } else {
            // Password-reset check sends the phone and code as separate arguments. On success, the
            // same request and code go to NewPwdFragmentV2; on failure the boxes keep their
            // digits.
            Call<VerificationResponse> call = getClient().forgotPwdCheck(checkPhoneRequest.getPhone(), code);
            enqueue(call, new RestFactory.CallbackResponse<VerificationResponse>() {
                @Override
                public void result(VerificationResponse data) {
                    cancelProgressDialog();
                    if (data.isSuccess()) {
                        replaceFragment(NewPwdFragmentV2
                                .newInstance(checkPhoneRequest, code), true);
                    } else {
                        SoundManager.loginError(getContext());
                        InfoDialogV2 dialog = new InfoDialogV2();
                        dialog.setTitle(getString(R.string.something_went_wrong));
                        dialog.setMessage(getString(R.string.wrong_code));
                        dialog.setButtonText(getString(R.string.close));
                        dialog.show(getFragmentManager(),
                                dialog.getClass().getSimpleName());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sendAgain:
                SoundManager.positiveClick(getContext());
                // The click sound plays even while resend is disabled; only the request waits for
                // the countdown.
                if (isResendEnabled) sendAgain();
                break;
        }
    }

    /**
     * Asks for a new code with the call that began the flow: registrationConfirm with the
     * registration request, or forgotPwd with the phone request. The analytics event is sent on
     * any response, but only a success disables the link and restarts the countdown. If neither
     * request is set, nothing is sent.
     */
    private void sendAgain() {
        RestFactory.CallbackResponse<StatusResponse> callbackResponse =
                new RestFactory.CallbackResponse<StatusResponse>() {
                    @Override
                    public void result(StatusResponse data) {
                        HitBuilders.EventBuilder builder =
                                new HitBuilders.EventBuilder()
                                        .setCategory(AnalyticsConstants.RESEND_CONFIRM_CODE);
                        ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
                        if (data.isSuccess()) {
                            setEnabledResendCode(false);
                            startTimer();
                        }
                        cancelProgressDialog();
                    }
                };
        Call<StatusResponse> call = null;
        if (registrationRequest != null) call = getClient().registrationConfirm(registrationRequest);
        else {
            if (checkPhoneRequest != null) call = getClient().forgotPwd(checkPhoneRequest);
        }
        if (call != null) enqueue(call, callbackResponse);
    }

    /**
     * Scans all six boxes and keeps the last one with a digit, or digit1 when none has one. For
     * example, boxes 1–3 filled gives digit3.
     */
    private TextInputEditText getRecommendViewFocus() {
        TextInputEditText currentText = focusList.get(0);
        for (TextInputEditText inputText : focusList) {
            if (inputText.length() > 0) currentText = inputText;
        }
        return currentText;
    }

    /**
     * Returns the box right after the focused one. When the last box is focused, or none is, the
     * loop ends without a match and digit6 is returned.
     */
    private TextInputEditText getNextViewAfterFocus() {
        boolean isFindFocus = false;
        TextInputEditText text;
        for (Iterator<TextInputEditText> iterator = focusList.iterator(); iterator.hasNext(); ) {
            text = iterator.next();
            if (isFindFocus) return text;
            if (text.isFocused()) isFindFocus = true;
        }
        return focusList.get(focusList.size() - 1);
    }

    private void startTimer() {
        // A cancelled java.util.Timer cannot schedule again, so a new one is made each time. The
        // text reset only runs on restarts, when the views already exist.
        if (timer != null) {
            timer.cancel();
            timerText.setText("0:30");
        }
        timer = new Timer();
        timeLeft = TIMEOUT;
        // The first tick comes one second after scheduling, then one per second.
        timer.schedule(new UpdateTimerTask(), 1000, 1000);
    }

    private void timeout() {
        setEnabledResendCode(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer post UI updates after the fragment is destroyed.
        cancelTimer();
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs on the timer's background thread. Starting from 30, the first tick after one second
     * shows 29000 ms, and the thirtieth tick shows 0. The next tick, about 31 s after the start,
     * enables resend and cancels only this task; the Timer itself is left for cancelTimer or the
     * next startTimer.
     */
    class UpdateTimerTask extends TimerTask {
        public void run() {
            if (timeLeft == 0) {
                timeout();
                cancel();
            } else {
                timeLeft--;
                updateTimerText(timeLeft * 1000);
            }
        }
    }

    private void updateTimerText(final long time) {
        // Ticks arrive off the main thread, so the text change is posted to the UI thread. Any
        // exception while formatting is printed and not rethrown.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    timerText.setText(Utils.UIFormatStringDateMMSS(time));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void setEnabledResendCode(final boolean enable) {
        // The flag is set on the calling thread, which may be the timer thread, while the view
        // changes are posted to the UI thread. When enabled, the link turns light blue and the
        // countdown is hidden.
        isResendEnabled = enable;
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                sendAgain.setTextColor(getResources().getColor(enable
                        ? R.color.blue_light : R.color.white_20_opacity));
                timerText.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }
}
