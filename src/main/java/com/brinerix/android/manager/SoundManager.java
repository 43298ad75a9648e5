/*
 * Plays short UI sound effects and keeps two on/off flags, one for app sounds and one handed to
 * the game. Every public sound method goes through play, which does nothing when the app flag is
 * off, and each player releases itself when playback completes. Both flags are read once from
 * SharedPreferences, default to true and are cached in static fields. The setters update cache and
 * storage together, and removeAllSettings clears both stores and caches so the next check rereads
 * them.
 */
package com.brinerix.android.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.brinerix.android.R;

public class SoundManager {

    /**
     * Null means not read yet; the check methods fill these lazily and removeAllSettings resets
     * them to null.
     */
    private static Boolean isSoundEnabledInApp = null;
    private static Boolean isSoundEnabledInGame = null;

    /**
     * One shared listener releases each player after it finishes, so no player reference is kept;
     * a player that never completes is not released by this code.
     */
    private static MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    public static void positiveClick(Context context) {
        play(context, R.raw.positive_click);
    }

    public static void positiveClick(View view) {
        positiveClick(view.getContext());
    }

    public static void negativeClick(Context context) {
        play(context, R.raw.negative_click);
    }

    public static void negativeClick(View view) {
        negativeClick(view.getContext());
    }

    public static void playButtonSound(Context context) {
        play(context, R.raw.play_button);
    }

    public static void playButtonSound(View view) {
        playButtonSound(view.getContext());
    }

    public static void myGames(Context context) {
        play(context, R.raw.my_games_button);
    }

    public static void myRank(Context context) {
        play(context, R.raw.rank_button);
    }

    public static void logout(Context context) {
        play(context, R.raw.logout_button);
    }

    public static void dropDownPageOut(Context context) {
        play(context, R.raw.drop_down_page_out);
    }

    public static void dropDownPageOut(View view) {
        play(view.getContext(), R.raw.drop_down_page_out);
    }

    public static void loginError(Context context) {
        play(context, R.raw.pass_singin_login_neg);
    }

    public static void login(Context context) {
        play(context, R.raw.pass_singin_login_pos);
    }

    public static void switchOff(Context context) {
        play(context, R.raw.toggle_switch_off);
    }

    public static void switchOn(Context context) {
        play(context, R.raw.toggle_switch_on);
    }

    public static void switchSound(Context context, boolean on) {
        play(context, on ? R.raw.toggle_switch_on : R.raw.toggle_switch_off);
    }


    public static boolean checkSoundEnabledInApp(Context context) {
        if (isSoundEnabledInApp == null) {
            // The app flag's file and key are both the simple class name, while the game flag uses
            // the canonical name, so the two flags live in separate preference files.
            isSoundEnabledInApp = context.getSharedPreferences(SoundManager.class.getSimpleName(), Context.MODE_PRIVATE)
                    .getBoolean(SoundManager.class.getSimpleName(), true);
        }
        return isSoundEnabledInApp;
    }

    public static boolean checkSoundEnabledInGame(Context context) {
        if (isSoundEnabledInGame == null) {
            isSoundEnabledInGame = context.getSharedPreferences(SoundManager.class.getCanonicalName(), Context.MODE_PRIVATE)
                    .getBoolean(SoundManager.class.getCanonicalName(), true);
        }
        return isSoundEnabledInGame;
    }

    private static void play(Context context, int resId) {
        // A null context, or in-app sound turned off, makes the call do nothing; so does a player
        // that could not be created.
        if ((context != null) && checkSoundEnabledInApp(context)) {
            // create returns null when the player cannot be built, which the check below guards.
            MediaPlayer mp = MediaPlayer.create(context, resId);
            if (mp != null)
                start(mp);
        }
    }

    private static void start(MediaPlayer mp) {
        mp.setOnCompletionListener(listener);
        mp.start();
    }

    /**
     * The cache changes at once, while apply writes the preference asynchronously.
     */
    public static void setSoundEnabledInApp(Boolean isSoundEnabled, Context context) {
        SoundManager.isSoundEnabledInApp = isSoundEnabled;
        context.getSharedPreferences(SoundManager.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putBoolean(SoundManager.class.getSimpleName(), isSoundEnabled).apply();
    }

    public static void setSoundEnabledInGame(Boolean isSoundEnabled, Context context) {
        SoundManager.isSoundEnabledInGame = isSoundEnabled;
        context.getSharedPreferences(SoundManager.class.getCanonicalName(), Context.MODE_PRIVATE).edit()
                .putBoolean(SoundManager.class.getCanonicalName(), isSoundEnabled).apply();
    }

    /**
     * After clearing, both flags read as true again on their next check.
     */
    public static void removeAllSettings(Context context) {
        context.getSharedPreferences(SoundManager.class.getCanonicalName(), Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences(SoundManager.class.getSimpleName(), Context.MODE_PRIVATE).edit().clear().apply();
        isSoundEnabledInGame = null;
        isSoundEnabledInApp = null;
    }
}
