/*
 * Runs the main lobby screen: a room pager fragment sits under a collapsing header, and buttons
 * switch between public and private rooms, open rating, history and room creation, and send
 * unregistered users to a registration prompt. On creation it posts the device language to the
 * server and routes notification-style intents to the history screen; other intents go through an
 * App Invite deep link lookup that can open a room. It also prepares a rewarded video, whose load
 * state drives showAdsButton, and shows a registration-points dialog before the daily bonus video.
 * onStart and onStop pair the event bus registration for this activity and the header helper, and
 * onNewIntent repeats the intent handling for intents sent to the running instance.
 */
package com.brinerix.android.v2.activities;

import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.brinerix.android.R;
import com.brinerix.android.dialogs.BaseFragmentDialog;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.Language;
import com.brinerix.android.rest.models.response.RoomSearchResponse;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;
import com.brinerix.android.v2.dialogs.BaseBottomDialogFragmentV2;
import com.brinerix.android.v2.dialogs.InfoDialogV2;
import com.brinerix.android.v2.fragments.ViewPagerFragmentV2;
import com.brinerix.android.v2.utils.DynamicLinkStorage;
import com.brinerix.android.v2.utils.bus.EventShowRoom;
import com.brinerix.android.v2.utils.bus.OpenRegistrationDialogEvent;
import com.brinerix.android.v2.utils.views.ButtonCQ;
import com.brinerix.android.v2.vp.VPHeaderDataV2;
import com.brinerix.appodeal.AppodealInst;
import com.brinerix.appodeal.support.SimpleRewardedVideoCallbacks;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivityV2 extends BaseBottomDialogActivityV2 implements View.OnClickListener {


    /**
     * Intent extra key for points granted at registration; checkBonus shows the thanks dialog only
     * when the value is above zero.
     */
    public static final String COUNT_OF_POINTS = "count_of_points";
    /**
     * Query parameter names and the one action value that useDeepLink understands.
     */
    private static final String LINK = "link";
    private static final String ACTION = "action";
    private static final String HASH = "hash";
    private static final String ROOM = "room";
    /**
     * Built on the first deep link check and reused afterwards; enableAutoManage ties its
     * connection to this activity's lifecycle.
     */
    private GoogleApiClient mGoogleApiClient;

    private ImageView publicRoomsIcon;
    private ImageView privateRoomsIcon;

    /**
     * Starts true and is changed only by openPublicRoomsPager and openPrivateRoomsPager, which
     * keep the two icons and the pager in step with it.
     */
    private boolean isPublicRoomsShown = true;

    private ViewPagerFragmentV2 viewPagerFragmentV2;
    private VPHeaderDataV2 vpHeaderDataV2;

    private ButtonCQ buttonCQ;
    private View userView;
    /**
     * Set by the rewarded video load callbacks, passed to CreateRoomActivityV2 as the "ads" extra,
     * and exposed through isShowAdsButton.
     */
    private boolean showAdsButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_v2);

        // A pager fragment already registered under its class-name tag means the fragment manager
        // restored state from an earlier instance, and restartApplication is called in that case.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ViewPagerFragmentV2.class.getSimpleName());
        if (fragment != null) {
            restartApplication();
        }

        initViews();
        sendLocaleToServer();
        // When the intent is routed to the history screen, the deep link lookup is skipped.
        if (!checkIntentExtrasForRoomId(getIntent())) {
            checkDeepLink();
        }
        initRewardVideo();
        // Either shows the registration-points dialog or starts the daily bonus at once.
        checkBonus(getIntent());
    }

    public VPHeaderDataV2 getVpHeaderDataV2() {
        return vpHeaderDataV2;
    }

    public boolean isShowAdsButton() {
        return showAdsButton;
    }

    /**
     * Creates the shared Appodeal wrapper keyed by the user id, then initialises it for this
     * activity. The load callbacks turn showAdsButton on or off, and a finished video triggers a
     * refetch of user data.
     */
    private void initRewardVideo() {
        AppodealInst.getAppodealInst(this,
                String.valueOf(UserStorage.getInstance().getUserData().getId()),
                false);
        AppodealInst.getAppodealInst().initForActivity(MainActivityV2.this, "YOUR_APPODEAL_APP_KEY",
                new SimpleRewardedVideoCallbacks() {
                    @Override
                    public void onRewardedVideoLoaded() {
                        Log.d("TAG_", "onRewardedVideoLoaded: ");
                        showAdsButton = true;
                    }

                    @Override
                    public void onRewardedVideoFailedToLoad() {
                        Log.d("TAG_", "onRewardedVideoLoaded: ");
                        showAdsButton = false;
                    }

                    @Override
                    public void onRewardedVideoFinished(int amount, String name) {
                        // The refetch runs 1000 ms after the video finishes, on this thread's
                        // looper, and is passed the header helper vpHeaderDataV2.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UserStorage.getInstance().getUserDataFromServer(vpHeaderDataV2);
                            }
                        }, 1000);
                    }
                });
    }

    @Override
    protected void initViews() {
        super.initViews();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ViewPagerFragmentV2.class.getSimpleName());
        if (fragment != null) {
            viewPagerFragmentV2 = (ViewPagerFragmentV2) fragment;
        }
        // Both branches replace the container with a new pager built for the current
        // public/private flag; the field keeps the found fragment when one exists, and only a
        // fresh instance is assigned when none was found.
        if (viewPagerFragmentV2 == null) {
            viewPagerFragmentV2 = ViewPagerFragmentV2.newInstance(isPublicRoomsShown);
            replaceFragment(viewPagerFragmentV2, true);
        } else {
            replaceFragment(ViewPagerFragmentV2.newInstance(isPublicRoomsShown), true);
        }


        userView = findViewById(R.id.userView);
        buttonCQ = (ButtonCQ) findViewById(R.id.button);

        findViewById(R.id.history).setOnClickListener(this);
        findViewById(R.id.rating).setOnClickListener(this);
        findViewById(R.id.createNewRoom).setOnClickListener(this);

        publicRoomsIcon = (ImageView) findViewById(R.id.publicRooms);
        privateRoomsIcon = (ImageView) findViewById(R.id.privateRooms);
        publicRoomsIcon.setOnClickListener(this);
        privateRoomsIcon.setOnClickListener(this);

        // Must come after the pager field is settled, because the header helper is built around
        // it; onStart, onStop and onNewIntent call vpHeaderDataV2 and depend on this having run.
        vpHeaderDataV2 = new VPHeaderDataV2(this, viewPagerFragmentV2);
        addBarSizeListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The invitation lookup reads the activity's intent, so the new one replaces it.
        setIntent(intent);
        vpHeaderDataV2.updateUserData();
        // Besides refreshing the header, a "login" extra set to true makes the pager rebuild its
        // pages.
        if (intent.getBooleanExtra("login", false) && viewPagerFragmentV2 != null) {
            viewPagerFragmentV2.notifyDataSetChanged();
        }
        if (!checkIntentExtrasForRoomId(intent)) {
            checkDeepLink();
        }
        checkBonus(intent);
    }

    /**
     * A COUNT_OF_POINTS extra of 50 shows the thanks message formatted with 50, and the daily
     * bonus waits until the dialog button is clicked. A missing extra reads as -1, and that and
     * zero both start the daily bonus immediately.
     */
    private void checkBonus(Intent intent) {
        if (intent.getIntExtra(COUNT_OF_POINTS, -1) > 0) {
            InfoDialogV2 dialog = new InfoDialogV2();
            dialog.setMessage(getString(R.string.thanks_for_registration_message, intent.getIntExtra(COUNT_OF_POINTS, -1)));
            dialog.setButtonText(getString(R.string.ok));
            dialog.show(getSupportFragmentManager(), InfoDialogV2.class.getSimpleName());
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initDailyBonus();
                }
            });
        } else {
            initDailyBonus();
        }
    }

    /**
     * Ties the sliding panel's anchor point to how far the app bar has collapsed: 0.75 when fully
     * expanded, rising linearly to 0.9 as verticalOffset reaches minus the user view's height.
     */
    private void addBarSizeListener() {
        final AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int collapsedOffset = -userView.getHeight();
                // The zero case sets the anchor directly, which also avoids dividing 0 by 0 when
                // the user view has no height yet.
                if (verticalOffset == 0) {
                    slidingUpPanelLayout.setAnchorPoint(0.75f);

                } else { // 0.75 .. 0.9 as the header collapses
                    // With a user view 200 px high and verticalOffset -100, collapseFraction is
                    // 0.5 and the anchor becomes 0.75 + 0.075 = 0.825.
                    float collapseFraction = Math.abs((float) verticalOffset / collapsedOffset);
                    slidingUpPanelLayout.setAnchorPoint(0.75f + 0.15f * collapseFraction);
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The registrations made here are undone in onStop, so the activity and header only
        // receive bus events while started.
        vpHeaderDataV2.updateUserData();
        vpHeaderDataV2.registerEventBus();
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing unless the user data holds a daily prize. Otherwise it sets up a separate
     * Appodeal instance keyed by the negated user id (id 42 becomes -42). It shows the video as
     * soon as it loads, and clears the prize when the video finishes, so later calls do nothing.
     */
    protected void initDailyBonus() {
        if (UserStorage.getInstance().getUserData().getDailyPrize() != null) {
            AppodealInst appodealInst = AppodealInst.getAppodealInstForDailyBonus(this, String.valueOf(UserStorage.getInstance().getUserData().getId() * -1), false);
            appodealInst.initForActivity(this, "YOUR_APPODEAL_APP_KEY", new SimpleRewardedVideoCallbacks() {
                @Override
                public void onRewardedVideoLoaded() {
                    // Checked again because loading is asynchronous and the prize may have been
                    // cleared in the meantime.
                    if (UserStorage.getInstance().getUserData().getDailyPrize() != null)
                        appodealInst.showVideo();
                }

                @Override
                public void onRewardedVideoFailedToLoad() {
                }

                @Override
                public void onRewardedVideoFinished(int amount, String name) {
                    UserStorage.getInstance().getUserData().setDailyPrize(null);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        vpHeaderDataV2.unregEventBus();
        EventBus.getDefault().unregister(this);
        // Also stops the header helper's timer through cancelTimer.
        cancelTimer();
    }

    /**
     * EventBus delivers this only while the activity is started, so any poster of
     * OpenRegistrationDialogEvent can raise the registration prompt here.
     */
    @Subscribe
    public void openRegistrationDialogReceiver(OpenRegistrationDialogEvent event) {
        openRegistrationDialog();
    }

    /**
     * Asks App Invite for a pending invitation and hands the deep link of a successful result to
     * useDeepLink; an unsuccessful status is dropped without feedback.
     */
    private void checkDeepLink() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, null)
                    .addApi(AppInvite.API)
                    .build();
        }
        // false stops the API from launching an activity for the deep link itself, so useDeepLink
        // handles it here.
        boolean autoLaunchDeepLink = false;
        AppInvite.AppInviteApi.getInvitation(mGoogleApiClient, this, autoLaunchDeepLink)
                .setResultCallback(
                        new ResultCallback<AppInviteInvitationResult>() {
                            @Override
                            public void onResult(@NonNull AppInviteInvitationResult result) {
                                if (result.getStatus().isSuccess()) {
                                    // Extract deep link from Intent
                                    Intent intent = result.getInvitationIntent();
                                    String deepLink = AppInviteReferral.getDeepLink(intent);
                                    useDeepLink(deepLink);
                                }
                            }
                        });
    }

    /**
     * Parses the link's query string. A "link" parameter holds a wrapped deep link, and the method
     * recurses on it until a link without one remains; that innermost link supplies action and
     * hash.
     */
    private void useDeepLink(String deepLink) {

        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(deepLink);

        sanitizer.setAllowUnregisteredParamaters(true);
        // The default value sanitizer turns a wrapped link's "&", "=", ":" and "/" into "_".
        sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
        sanitizer.parseUrl(deepLink);

        String link = sanitizer.getValue(LINK);
        if (!TextUtils.isEmpty(link)) {
            useDeepLink(link);
        } else {

            String action = sanitizer.getValue(ACTION);
            String hash = sanitizer.getValue(HASH);
            // Only the room action is handled. The room is searched by hash; for a registered user
            // a found room is stored in DynamicLinkStorage and posted as EventShowRoom. An
            // unregistered user gets the registration prompt, and a registered user with no
            // matching room gets nothing.
            if (ROOM.equalsIgnoreCase(action)) {
                enqueue(
                        getClient().searchRoomByHash(hash),
                        new RestFactory.CallbackResponse<RoomSearchResponse>() {
                            @Override
                            public void result(RoomSearchResponse data) {
                                cancelProgressDialog();
                                if (data.getRoom() != null && UserStorage.getInstance().getUserData().isRegister()) {
                                    DynamicLinkStorage.getInstance(getContext()).addNewId(data.getRoom());
                                    EventBus.getDefault().post(new EventShowRoom(data.getRoom()));
                                } else if (!UserStorage.getInstance().getUserData().isRegister()) {
                                    openRegistrationDialog();
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * An intent whose action matches one of four fixed strings (compared case-insensitively), or
     * that carries notification_message set to true, opens HistoryActivityV2. It returns true so
     * callers skip the deep link lookup.
     */
    private boolean checkIntentExtrasForRoomId(Intent baseIntent) {
        boolean result = false;
        if (
                (baseIntent.getAction() != null
                        &&
                        (
                                baseIntent.getAction().equalsIgnoreCase("com.clashiq.android.roomclosed")
                                        || baseIntent.getAction().equalsIgnoreCase("com.clashiq.android.game_of_day_roomclosed")

                                        || baseIntent.getAction().equalsIgnoreCase("com.clashiq.android.invite_code")

                                        || baseIntent.getAction().equalsIgnoreCase("com.clashiq.monthly_revenue")

                        )
                )
                        || baseIntent.getBooleanExtra("notification_message", false)
        ) {

            startActivity(new Intent(this, HistoryActivityV2.class));
            result = true;
        }

        return result;
    }

    /**
     * Posts the language from Utils.getLanguage; both callbacks are empty, so the response and any
     * failure are ignored.
     */
    private void sendLocaleToServer() {
        getClient().language(new Language(Utils.getLanguage())).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    @Override
    public void openBottomDialog(final BaseBottomDialogFragmentV2 fragment) {
        if (fragment == null) {
            return;
        }
        super.openBottomDialog(fragment);
        buttonCQ.setModel(fragment.getDialogButtonModel(getContext()));
        buttonCQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                fragment.startRoom();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rating:
                SoundManager.myRank(this);
                startActivity(new Intent(this, RatingActivityV2.class));
                break;
            case R.id.publicRooms:
                SoundManager.positiveClick(this);
                openPublicRoomsPager();
                break;
            case R.id.privateRooms:
                SoundManager.myGames(this);
                if (UserStorage.getInstance().getUserData().isRegister()) {
                    openPrivateRoomsPager();
                } else {
                    openRegistrationDialog();
                }
                break;
            case R.id.createNewRoom:
                if (UserStorage.getInstance().getUserData().isRegister()) {
                    Intent intent = new Intent(MainActivityV2.this, CreateRoomActivityV2.class);
                    intent.putExtra("ads", showAdsButton);
                    startActivity(intent);
                } else {
                    SoundManager.positiveClick(MainActivityV2.this);
                    openRegistrationDialog();
                }
                break;
            case R.id.history:
                SoundManager.positiveClick(this);
                startActivity(new Intent(this, HistoryActivityV2.class));
                break;
        }
    }

    /**
     * The dialog button finishes this activity and opens the splash screen with first_launch set,
     * and the result listener moves the pager back to its first page.
     */
    private void openRegistrationDialog() {
        InfoDialogV2 dialog = new InfoDialogV2();
        dialog.setOnResultListener(new BaseFragmentDialog.ResultListener<Object>() {
            @Override
            public void onResult(Object result) {
                viewPagerFragmentV2.getPager().setCurrentItem(0);
            }
        });
        dialog.setTitle(getString(R.string.registration));
        dialog.setButtonText(getString(R.string.registration));
        dialog.setMessage(getString(R.string.register_for_lobby));
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                openLoginActivity();
            }
        });
        dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void openLoginActivity() {
        Intent intent = new Intent(getContext(), SplashActivityV2.class);
        // CLEAR_TOP means an existing SplashActivityV2 in the task is brought forward and the
        // activities above it are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("first_launch", true);
        startActivity(intent);
    }

    /**
     * No-op when public rooms are already shown; otherwise it flips the flag, swaps both icons and
     * makes the pager rebuild its pages.
     */
    private void openPublicRoomsPager() {
        if (!isPublicRoomsShown) {
            isPublicRoomsShown = true;
            viewPagerFragmentV2.setPublicRooms(true);
            publicRoomsIcon.setImageResource(R.drawable.icon_server_rooms_on_v2);
            privateRoomsIcon.setImageResource(R.drawable.icon_users_rooms_off_v2);
            viewPagerFragmentV2.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of openPublicRoomsPager for the private list, again a no-op when it is already shown.
     */
    private void openPrivateRoomsPager() {
        if (isPublicRoomsShown) {
            isPublicRoomsShown = false;
            viewPagerFragmentV2.setPublicRooms(false);
            publicRoomsIcon.setImageResource(R.drawable.icon_server_rooms_off_v2);
            privateRoomsIcon.setImageResource(R.drawable.icon_users_rooms_on_v2);
            viewPagerFragmentV2.notifyDataSetChanged();
        }
    }

    public MainActivityV2 getMainActivity() {
        return this;
    }

    /**
     * Replaces the pager reference used by the room toggles, openRegistrationDialog and
     * onNewIntent.
     */
    public void setViewPagerFragmentV2(ViewPagerFragmentV2 viewPagerFragmentV2) {
        this.viewPagerFragmentV2 = viewPagerFragmentV2;
    }

    /**
     * Does nothing while vpHeaderDataV2 is null.
     */
    protected void cancelTimer() {
        if (vpHeaderDataV2 != null) {
            vpHeaderDataV2.cancelTimer();
        }
    }
}
