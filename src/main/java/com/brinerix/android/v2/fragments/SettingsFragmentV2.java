/*
 * Lets the user switch push notifications, app sounds and game sounds. initViews sets each switch
 * from the stored user data and SoundManager, and only then attaches the listener, so setting the
 * first states does not fire onCheckedChanged. A push change goes to the server, and the reply
 * replaces the saved user data. Sound changes are stored through SoundManager, and turning a sound
 * off also sends an analytics event.
 */
package com.brinerix.android.v2.fragments;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.brinerix.android.R;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.ParseDataUtil;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.requests.UserUpdateRequest;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.Call;

public class SettingsFragmentV2
        extends BaseAnimatedFragment implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat push;
    private SwitchCompat soundApp;
    private SwitchCompat soundGame;

    public static SettingsFragmentV2 newInstance() {
        return new SettingsFragmentV2();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_settings_v2;
    }

    @Override
    protected void initViews(final View view) {
        showToolbar(true);
        push = (SwitchCompat) view.findViewById(R.id.switch_push);
        soundApp = (SwitchCompat) view.findViewById(R.id.switch_sound_app);
        soundGame = (SwitchCompat) view.findViewById(R.id.switch_sound_game);
        applyData();
        soundApp.setOnCheckedChangeListener(this);
        soundGame.setOnCheckedChangeListener(this);
        push.setOnCheckedChangeListener(this);
    }


    protected void applyData() {
        UserData userData = UserStorage.getInstance().getUserData();
        // The push state comes from the cached user data, while both sound states come from
        // SoundManager.
        push.setChecked(userData.isPushEnabled());
        soundApp.setChecked(SoundManager.checkSoundEnabledInApp(getContext()));
        soundGame.setChecked(SoundManager.checkSoundEnabledInGame(getContext()));
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings_app);
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        HitBuilders.EventBuilder builder;
        switch (buttonView.getId()) {
            case R.id.switch_push:
                // Sends the new state as 1 or 0, in a request turned into a map of request bodies.
                boolean value = push.isChecked();
                HashMap<String, RequestBody> data = ParseDataUtil.createMapOfObject(new UserUpdateRequest(value ? 1 : 0), UserUpdateRequest.class);
                Call<UserData> call = getClient().updateUserData(data);
                enqueue(call, new RestFactory.CallbackResponse<UserData>() {
                    @Override
                    public void result(final UserData data) {
                        cancelProgressDialog();
                        UserStorage.getInstance().saveUserData(data);
                        applyData();
                    }
                });
                SoundManager.switchSound(buttonView.getContext(), isChecked);
                break;

            case R.id.switch_sound_app:
                // Sound in the app is enabled before switchSound runs, and set to the switch's
                // state only after it.
                SoundManager.setSoundEnabledInApp(true, getContext());
                // Analytics events are sent only when a sound is turned off, not when it is turned
                // on.
                if (!isChecked) {
                    builder = new HitBuilders.EventBuilder().setCategory(AnalyticsConstants.OFF_APP_SOUND);
                    ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
                }
                SoundManager.switchSound(buttonView.getContext(), isChecked);
                SoundManager.setSoundEnabledInApp(isChecked, getContext());

                break;

            case R.id.switch_sound_game:

                if (!isChecked) {
                    builder = new HitBuilders.EventBuilder().setCategory(AnalyticsConstants.OFF_GAME_SOUND);
                    ClashIQAnalytics.getGoogleAnalytics(getContext()).send(builder.build());
                }
                // For game sound the setting is stored before switchSound runs, the reverse of the
                // app-sound case.
                SoundManager.setSoundEnabledInGame(isChecked, getContext());
                SoundManager.switchSound(buttonView.getContext(), isChecked);
                break;
        }
    }
}
