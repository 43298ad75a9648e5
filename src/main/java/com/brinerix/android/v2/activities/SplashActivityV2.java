/*
 * Runs the app's startup sequence. onCreate logs a launch event, then checkVersion asks the server
 * whether this build matches. A mismatch stops everything at a non-cancelable update dialog; a
 * match leads to checkPermission, which requires write-external-storage access before dataLogic
 * runs. dataLogic either reuses the stored token (getUserData) or first fetches a new one
 * (getToken, then getUserData). When user data arrives, registered users go straight to the main
 * screen and everyone else gets the entry buttons set up by initViews.
 */
package com.brinerix.android.v2.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.dialogs.IdDialog;
import com.brinerix.android.fcm.ClashIQFirebaseInstanceIdService;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.Version;
import com.brinerix.android.rest.models.requests.AuthRequest;
import com.brinerix.android.rest.models.response.AuthResponse;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.dialogs.InfoDialogV2;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.transitionseverywhere.AutoTransition;
import com.transitionseverywhere.TransitionManager;

import java.util.List;

import retrofit2.Call;

public class SplashActivityV2 extends BaseActivity implements View.OnClickListener {

    public static final String FIRST_LAUNCH_KEY = "first_launch";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch event is skipped only when the extra is present and true, so an intent
        // without FIRST_LAUNCH_KEY counts as a normal launch.
        if (getIntent() != null && !getIntent().getBooleanExtra(FIRST_LAUNCH_KEY, false)) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(AnalyticsConstants.LAUNCH_APP);
            ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
        }
        setContentView(R.layout.activity_splash_v2);
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.activity_root_view1));
        // The version check must succeed before permissions or login are touched; every later step
        // is started from its callback.
        checkVersion();
    }

    private void dataLogic() {
        // All three conditions must hold: a non-empty token, stored user data, and that data
        // marked registered. For example, a stored token with unregistered user data still goes
        // through getToken and gets a fresh token.
        if (!TextUtils.isEmpty(UserStorage.getInstance().getToken()) && UserStorage.getInstance().getUserData() != null && UserStorage.getInstance().getUserData().isRegister()) {
            getUserData();
        } else {
            getToken();
        }
    }

    private void checkPermission() {
        // Without the permission, a dialog is shown whose button calls askPermission; with it,
        // startup continues directly to dataLogic.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            InfoDialogV2 infoDialogV2 = new InfoDialogV2();
            infoDialogV2.setMessage(getString(R.string.permission_text));
            infoDialogV2.setButtonText(getString(R.string.ok));
            infoDialogV2.setCancelable(false);
            infoDialogV2.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPermission();
                }
            });
            // The dialog is posted to the main looper 300 ms later, and because it is not
            // cancelable the user can only leave it through its button.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    infoDialogV2.show(getSupportFragmentManager());
                }
            }, 300);
        } else {
            dataLogic();
        }
    }

    private void askPermission() {
        // While Dexter reports a request already running, a tap does nothing, so repeated taps
        // cannot start overlapping permission requests.
        if (!Dexter.isRequestOngoing()) {
            Dexter.checkPermissions(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // A grant restarts the application instead of continuing in place; a denial
                    // calls checkPermission again, which shows the dialog again, so the loop only
                    // ends once access is granted.
                    if (report.areAllPermissionsGranted()) {
                        restartApplication();
                    } else {
                        checkPermission();
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // The system request simply proceeds; no separate rationale is shown at this
                    // point.
                    token.continuePermissionRequest();
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void checkVersion() {
        enqueue(getClient().getVersion(), new RestFactory.CallbackResponse<Version>() {
            @Override
            public void result(Version data) {
                // On a mismatch the chain ends at the update dialog, so permission and login steps
                // are never reached.
                if (!data.isSameVersion()) {
                    openVersionDialog();
                } else {
                    checkPermission();
                }
            }

            @Override
            public void showProgressDialogCallback() {

            }
        });
    }

    private void openVersionDialog() {
        InfoDialogV2 dialog = new InfoDialogV2();
        dialog.setMessage(getString(R.string.version_text_dialog));
        dialog.setButtonText(getString(R.string.ok));
        dialog.setTitle(getString(R.string.update));
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String appPackageName = getContext().getPackageName();
                try {
                    // The market URI opens the store app. If no activity can handle it,
                    // ActivityNotFoundException falls back to the web store page for the same
                    // package id. finish runs either way.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                finish();
            }
        });
        // setCancelable(false) is applied to the dialog returned by show, so back or an outside
        // tap cannot dismiss it and skip the update.
        dialog.show(getSupportFragmentManager()).setCancelable(false);
    }

    @Override
    protected void initViews() {
        // Fades the background to 60% opacity over 600 ms.
        final View bg = findViewById(R.id.bg);
        bg.animate().alpha(0.6F).setDuration(600);

        // This transition (500 ms, starting after 100 ms) animates the layout changes below:
        // enterView becoming visible and its weight growing to 3.
        TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.activity_root_view1),
                new AutoTransition() {
                }
                        .setDuration(500)
                        .setStartDelay(100));


        View view = findViewById(R.id.enterView);
        view.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParamsLogo = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParamsLogo.weight = 3;
        view.setLayoutParams(layoutParamsLogo);

        // The listeners are attached only here, so the buttons respond only after initViews has
        // run for an unregistered user.
        findViewById(R.id.registration).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registration:
            case R.id.login:
            case R.id.buttonViewCQ:
                SoundManager.positiveClick(v);
                // The extra is true for registration and buttonViewCQ, and false only for login.
                startActivity(new Intent(this, RegistrationActivityV2.class).putExtra("LOGIN_OR_REGISTRATION", v.getId() != R.id.login));
                break;
            case R.id.enter:
                SoundManager.positiveClick(v);
                Utils.startMainActivity(this);
                break;
        }
    }

    private void getToken() {
        String androidId = UserStorage.getUUID(this);
        // the device id is extended with the id stored by IdDialog
        androidId += getSharedPreferences(IdDialog.class.getSimpleName(), MODE_PRIVATE).getString(IdDialog.class.getSimpleName(), "");
        // The request carries the combined id and the device language; on success the new access
        // token is stored before getUserData, so that call runs with the fresh token.
        Call<AuthResponse> call = RestFactory.getInstance().getClient().oauth(
                new AuthRequest(androidId, Utils.getLanguage()));
        enqueue(call, new RestFactory.CallbackResponse<AuthResponse>() {
            @Override
            public void result(AuthResponse data) {
                UserStorage.getInstance().setToken(data.getAccessToken());
                getUserData();
            }

            @Override
            public void showProgressDialogCallback() {

            }
        });
    }

    private void getUserData() {
        Call<UserData> call = RestFactory.getInstance().getClient().getUserData();
        enqueue(call, new RestFactory.CallbackResponse<UserData>() {
            @Override
            public void result(UserData data) {
                // The data is saved first, so the isRegister check below reads the freshly stored
                // copy.
                UserStorage.getInstance().saveUserData(data);
                // The push token is sent to the server only when the server reports push enabled
                // for this user.
                if (data.isPushEnabled()) {
                    ClashIQFirebaseInstanceIdService.setTokenToServer(FirebaseInstanceId.getInstance().getToken(), SplashActivityV2.this);
                }
                if (!UserStorage.getInstance().getUserData().isRegister()) {
                    initViews();
                } else {
                    Utils.startMainActivity(SplashActivityV2.this);
                }
            }

            @Override
            public void showProgressDialogCallback() {

            }

            // After the base handling, the stored session is logged out and getToken fetches a new
            // token, which in turn calls getUserData again.
            @Override
            protected void unAuthorize() {
                super.unAuthorize();
                UserStorage.getInstance(SplashActivityV2.this.getContext()).logout();
                getToken();
            }
        });
    }
}
