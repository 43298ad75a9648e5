/*
 * Bridges an Android host and native game code. init reads room, server and game settings from an
 * Intent and hands them to the native side through initiate and load. sendLoaded then joins the
 * room over REST and starts play with go. onResult turns the game outcome into a result code for
 * the FinishListener, and sendEvent forwards per-game metrics to Google Analytics. All state lives
 * in the single instance from getInstance, so init has to run before sendLoaded.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Game {
    public static final String ROOM_ID = "room_id",
            BASE_URL = "base_url", TOKEN = "token", ATTACH_ID = "attach_id", ON_RESULT = "onResult";
    private static final String ID = "id";
    /**
     * Result code for every cancel outcome: bad launch data, being offline, a failed join, or a
     * null or empty game result.
     */
    public static final int RESULT_CANCEL_ROOM = 12;
    private static String KEY_DURATION = "gameDurationInSeconds";
    public static String KEY_ENABLE_SOUND = "enableSound";
    public static String KEY_ZOMBIE_TIME = "zombieTime";
    public static String KEY_PATH = "path";
    public static String KEY_LIST_OF_GAMES = "finalListOfGames";
    private long roomId;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile Game instance = null;
    private String baseUrl;
    private String token;
    private JoinResponse joinResponse;
    private ArrayList games;
    /**
     * Default cache directory, replaced only when the Intent carries a path extra.
     */
    private String path = "/storage/emulated/0/Android/data/com.brinerix.android/cache";
    private FinishListener listener;

    public static Game getInstance() {
        Game localInstance = instance;
        if (localInstance == null) {
            synchronized (Game.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new Game();
                }
            }
        }
        return localInstance;
    }

    public void sendEvent(HashMap result) {
        if (listener != null)
            logEventGA(result);
    }

    private void logEventGA(HashMap result) {

        // The game name is the first key of the outer map; with more than one key, HashMap order
        // makes the choice unspecified.
        String keyGameName = (String) new ArrayList<>(result.keySet()).get(0);
        HashMap<String, Integer> map = (HashMap<String, Integer>) result.get(keyGameName);
        for (String key : map.keySet()) {
            Integer data = map.get(key);
            // Duration gets an extra timing hit in milliseconds, so 45 seconds is sent as 45000;
            // it is also sent as an ordinary event below.
            if (key.equalsIgnoreCase(KEY_DURATION)) {
                HitBuilders.TimingBuilder builderTim = new HitBuilders.TimingBuilder()
                        .setCategory(keyGameName + " " + String.valueOf(map.get(ID)))
                        .setLabel(key)
                        .setValue(data * 1000)
                        .setVariable(key + "_var");
                ClashIQAnalytics.getGoogleAnalytics(listener.getContextInst()).send(builderTim.build());
            }
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(keyGameName + " " + String.valueOf(map.get(ID)))
                    .setAction(key)
                    .setLabel(key + "_labelEvent")
                    .setValue(data);
            ClashIQAnalytics.getGoogleAnalytics(listener.getContextInst()).send(builder.build());
        }
    }

    public void onResult(HashMap result) {
        Intent intent = new Intent();
        intent.putExtra(ON_RESULT, result);
        // joinResponse is read before any check, so this expects a prior successful join in
        // sendLoaded.
        intent.putExtra(ATTACH_ID, joinResponse.getAttachId());
        // A null result cancels with no Intent, a non-empty map returns RESULT_OK with the result
        // and attach id, and an empty map cancels but still passes the Intent.
        if (result == null && listener != null) {
            listener.onFinishGame(RESULT_CANCEL_ROOM, null);
        } else if (listener != null && result != null && !result.isEmpty()) {
            listener.onFinishGame(Activity.RESULT_OK, intent);
        } else if (listener != null) {
            listener.onFinishGame(RESULT_CANCEL_ROOM, intent);
        }
    }

    public void sendLoaded(HashMap result) {
        Log.d("Android got", "sendLoaded: ");
        // When offline, the request is skipped and the game cancels at once.
        if (Rest.isOnline(listener.getContextInst())) {
            // Only a successful HTTP response whose status is ok stores the join data and starts
            // the game. Every other path ends with the cancel result.
            Rest.getClient(baseUrl, token).joinRoom(roomId).enqueue(new Callback<JoinResponse>() {
                @Override
                public void onResponse(Call<JoinResponse> call, Response<JoinResponse> response) {
                    if (response.isSuccessful() && response.body().isSuccess()) {
                        joinResponse = response.body();
                        go(null);
                    } else {
                        closeGame();
                    }
                }

                @Override
                public void onFailure(Call<JoinResponse> call, Throwable t) {
                    closeGame();
                }
            });
        } else {
            closeGame();
        }
    }

    /**
     * After this, closeGame, sendEvent and onResult report nothing.
     */
    public void removeListener() {
        listener = null;
    }

    public void init(Intent intent, FinishListener listener) {
        this.listener = listener;
        path = intent.getExtras().containsKey(KEY_PATH) ? intent.getStringExtra(KEY_PATH) : path;
        games = (ArrayList) intent.getSerializableExtra(KEY_LIST_OF_GAMES);
        // -1 is the missing-room marker tested below.
        roomId = intent.getLongExtra(ROOM_ID, -1);
        baseUrl = intent.getStringExtra(BASE_URL);
        token = intent.getStringExtra(TOKEN);
        // A missing token, URL or room id ends the session with a cancel before anything reaches
        // the native side.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(baseUrl) || roomId == -1) {
            listener.onFinishGame(RESULT_CANCEL_ROOM, null);
        } else {
            HashMap<String, Object> dataMap = new HashMap<>();
            // Sound defaults to on and zombie time to 600 when the Intent lacks them.
            dataMap.put(KEY_ENABLE_SOUND, intent.getBooleanExtra(KEY_ENABLE_SOUND, true));
            dataMap.put(KEY_ZOMBIE_TIME, intent.getIntExtra(KEY_ZOMBIE_TIME, 600));

            // initiate runs before load; the string passed equals the name of this class's
            // onResult method.
            initiate(ON_RESULT, path);
            load(games, dataMap);
        }
    }

    private void closeGame() {
        if (listener != null) {
            listener.onFinishGame(RESULT_CANCEL_ROOM, null);
        }
    }

    /**
     * Native methods, implemented outside Java through JNI.
     */
    native void initiate(String onResult, String path);

    native void load(ArrayList games, HashMap params);

    native void go(HashMap ready);

    /**
     * getContextInst supplies the Context used for the connectivity check and the analytics hits.
     */
    interface FinishListener {
        void onFinishGame(int resultCode, Intent intent);

        Context getContextInst();
    }
}
