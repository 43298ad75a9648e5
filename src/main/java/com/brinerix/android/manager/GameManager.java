/*
 * Runs one room's game session, from fetching the room details to reporting how it ended.
 * getGameDetails requests the room info by roomId, and the JSON body goes to processGameForRoom.
 * That method reads the conditions array and the timeout, registers a GamesParser listener and
 * only then starts parsing. A parsed game list launches AppActivity for a result under START_ROOM,
 * and the host must forward that result to onActivityResult. It either posts the scores through
 * finishRoom or reports a user close or a timeout to the GameProcessListener, while the host
 * BaseActivity supplies networking, the progress dialog and snackbars.
 */
package com.brinerix.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import clashiq.analytics.AnalyticsConstants;
import clashiq.analytics.ClashIQAnalytics;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.JsonObject;
import com.brinerix.android.R;
import com.brinerix.android.activities.BaseActivity;
import com.brinerix.android.rest.ParseDataUtil;
import com.brinerix.android.rest.NetworkConstants;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.Room;
import com.brinerix.android.rest.models.response.FinishResponse;
import com.brinerix.android.utils.GamesParser;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.v2.dialogs.RateAppDialogV2;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Game;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class GameManager {
    private static final String ZOMBIE_TIMEOUT = "zombie_timeout";
    private static final String CONDITIONS = "conditions";
    private static final String ATTACH_ID = "attach_id";
    private static final int START_ROOM = 111;

    private BaseActivity baseActivity;
    private Room room;
    /**
     * Kept apart from room because the Long constructor builds a manager with no Room; room may
     * then be null, which is why every analytics category check tests room != null first.
     */
    private Long roomId;
    private GameProcessListener gameProcessListener;
    /**
     * When non-null, this fragment launches the game instead of the activity, so its
     * onActivityResult receives the result; the third constructor leaves it null.
     */
    private Fragment fragment;

    /**
     * Reads the id from room at once, so room must not be null here.
     */
    public GameManager(BaseActivity baseActivity, Room room, GameProcessListener listener, Fragment fragment) {
        this.baseActivity = baseActivity;
        this.room = room;
        this.roomId = room.getId();
        this.gameProcessListener = listener;
        this.fragment = fragment;
    }

    /**
     * room stays null, so getRoom returns null and analytics always falls back to the plain, non
     * day-or-month categories.
     */
    public GameManager(BaseActivity baseActivity, Long roomId, GameProcessListener listener, Fragment fragment) {
        this.baseActivity = baseActivity;
        this.roomId = roomId;
        this.gameProcessListener = listener;
        this.fragment = fragment;
    }


    public GameManager(BaseActivity baseActivity, Room room, GameProcessListener listener) {
        this.baseActivity = baseActivity;
        this.room = room;
        this.roomId = room.getId();
        this.gameProcessListener = listener;
    }

    public void setGameProcessListener(GameProcessListener gameProcessListener) {
        this.gameProcessListener = gameProcessListener;
    }

    public interface GameProcessListener {
        void onRoomJoined(Room room);

        void onRoomFinished(FinishResponse response);

        void onRoomClosed();
    }

    /**
     * The response arrives on the callback handed to the host activity's enqueue; only a delivered
     * body reaches prepareDataForGames.
     */
    public void getGameDetails() {
        Call<ResponseBody> call = RestFactory.getInstance().getClient().getRoomInfo(roomId);
        enqueue(call, new RestFactory.CallbackResponse<ResponseBody>() {
            @Override
            public void result(ResponseBody data) {
                prepareDataForGames(data);
            }
        });
    }

    private <T> void enqueue(Call<T> call, RestFactory.CallbackResponse<T> result) {
        baseActivity.enqueue(call, result);
    }

    /**
     * Failing to read the body, bad JSON or a missing conditions array closes the progress dialog
     * and prints the trace; no listener method is called.
     */
    public void prepareDataForGames(ResponseBody data) {
        try {
            JSONObject jsonObject = new JSONObject(data.string());
            processGameForRoom(jsonObject);
        } catch (Exception e) {
            cancelProgressDialog();
            e.printStackTrace();
        }

    }

    public void prepareDataForGames(JSONObject jsonObject) {
        try {
            processGameForRoom(jsonObject);
        } catch (Exception e) {
            cancelProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * Throws JSONException when "conditions" is absent or not an array, or when zombie_timeout is
     * not an integer.
     */
    private void processGameForRoom(JSONObject jsonObject) throws JSONException {

        JSONArray jsonArray = jsonObject.getJSONArray(CONDITIONS);

        // zombie timeout comes in minutes; the game expects seconds
        int zombieTime = 600;
        // Example: zombie_timeout 5 gives 300 seconds; with no key the game gets 600 seconds.
        if (jsonObject.has(ZOMBIE_TIMEOUT)) {
            zombieTime = jsonObject.getInt(ZOMBIE_TIMEOUT) * 60;
        }
        // A final copy is needed because the anonymous listener below captures it.
        final int finalZombieTime = zombieTime;

        // The listener is registered through a static call on GamesParser and set before parsing
        // starts, so the result callbacks already have somewhere to go.
        GamesParser.setListener(new GamesParser.ResLoading() {
            @Override
            public void onLoadedFinished(ArrayList<HashMap<String, Object>> listOfGames) {
                joinRoom(listOfGames, finalZombieTime);
            }

            @Override
            public void onLoadedFailed(String url) {
                loadFailed();
            }
        });

        GamesParser.parseJsonToArrayList(jsonArray);
    }

    /**
     * Clears canJoin on the room's participation unless it is a game of the day or month, then
     * hands the room to the listener; room must be non-null.
     */
    private void updateForListOfRooms() {
        if (!room.isGameOfDayOrMonth()) {
            room.getParticipation().setCanJoin(false);
        }
        if (gameProcessListener != null) {
            gameProcessListener.onRoomJoined(room);
        }
    }

    private void joinRoom(ArrayList finalListOfGames, int zombieTime) {
        startGameActivity(finalListOfGames, zombieTime);
    }

    private void startGameActivity(ArrayList<HashMap<String, Object>> finalListOfGames, int zombieTime) {

        // A null list only closes the progress dialog; no game is launched and no session is
        // counted.
        if (finalListOfGames != null) {

            Intent intent = new Intent(baseActivity, AppActivity.class);
            intent.putExtra(Game.KEY_LIST_OF_GAMES, finalListOfGames);
            intent.putExtra(Game.KEY_ENABLE_SOUND, SoundManager.checkSoundEnabledInGame(baseActivity));
            intent.putExtra(Game.KEY_PATH, StorageUtils.getCacheDirectory(baseActivity).getAbsolutePath());
            intent.putExtra(Game.KEY_ZOMBIE_TIME, zombieTime);

            // These three extras use plain string keys rather than Game constants; roomId may be a
            // boxed Long from either constructor.
            intent.putExtra("base_url", NetworkConstants.BASE_URL);
            intent.putExtra("token", UserStorage.getInstance().getToken());
            intent.putExtra("room_id", roomId);

            cancelProgressDialog();
            // Whichever component launches gets the result callback, so that component must pass
            // it on to onActivityResult here.
            if (fragment == null) {
                baseActivity.startActivityForResult(intent, START_ROOM);
            } else {
                fragment.startActivityForResult(intent, START_ROOM);
            }
            // The session count rises on every launch, and the rate dialog appears only when the
            // count equals USER_SESSION_RATE exactly, not on later sessions.
            UserStorage.increaseUserSession(baseActivity);
            // Shown at once and outside BaseFragmentDialog's one-dialog rule, so the room's result
            // dialog opens over it instead of closing it.
            if (UserStorage.getUserSession(baseActivity) == UserStorage.USER_SESSION_RATE)
                RateAppDialogV2.newInstance().showNow(baseActivity.getSupportFragmentManager(), RateAppDialogV2.class.getSimpleName());

            // Category: null room gives START_ROOM, a game of the day or month gives
            // ROOM_OF_DAY_START, and any other room gives START_ROOM.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(room != null? (room.isGameOfDayOrMonth() ? AnalyticsConstants.ROOM_OF_DAY_START : AnalyticsConstants.START_ROOM) : AnalyticsConstants.START_ROOM);
            ClashIQAnalytics.getGoogleAnalytics(baseActivity).send(builder.build());

        } else {
            cancelProgressDialog();
        }
    }

    /**
     * Only START_ROOM is handled. RESULT_OK posts the results; RESULT_CANCEL_ROOM with no data means
     * the user closed the room; any other code carrying "onResult" is treated as a zombie timeout.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == START_ROOM) && (resultCode == Activity.RESULT_OK)) {
            HashMap<String, Object> hashMap = null;
            String attachId = null;

            if (data != null) {
                // Unchecked cast: the game must put a HashMap under "onResult", or a
                // ClassCastException is thrown here.
                hashMap = (HashMap<String, Object>) data.getSerializableExtra("onResult");
                attachId = data.getStringExtra(ATTACH_ID);
            }

            // If either the map or the attach id is missing, a RESULT_OK result posts nothing and
            // no listener is told.
            if ((hashMap != null) && (attachId != null)) {
                JsonObject mainObj = new JsonObject();

                // The posted body is shaped as {"attach_id": id, "results": {map converted to
                // JSON}}.
                ParseDataUtil.fromMapToJson(hashMap, mainObj);
                if (room != null) room.setAttachId(attachId);

                JsonObject resultJson = new JsonObject();
                resultJson.addProperty(ATTACH_ID, attachId);
                resultJson.add("results", mainObj);

                postResult(roomId, resultJson);
            }
        } else if ((requestCode == START_ROOM) && (resultCode == Game.RESULT_CANCEL_ROOM)
                && (data == null)) {

            closeRoomForUser();

        } else if ((requestCode == START_ROOM) && (data != null) &&
                (data.getSerializableExtra("onResult") != null)) {

            // The listener receives onRoomFinished with a null response, so listeners must handle
            // null.
            roomClosedByZombieTimeCocos();
        }
    }

    private void roomClosedByZombieTimeCocos() {
        if (gameProcessListener != null) {
            gameProcessListener.onRoomFinished(null);
        }
    }

    private void postResult(long roomId, JsonObject body) {
        Call<FinishResponse> call = RestFactory.getInstance().getClient().finishRoom(roomId, body);
        enqueue(call, new RestFactory.CallbackResponse<FinishResponse>() {
            @Override
            public void result(FinishResponse data) {

                // On success the end event is sent and the listener told, both only if a listener
                // is set; a null or unsuccessful response only closes the progress dialog.
                if ((data != null) && data.isSuccess()) {
                    if (gameProcessListener != null) {
                        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(room != null ? (room.isGameOfDayOrMonth() ? AnalyticsConstants.ROOM_OF_DAY_END : AnalyticsConstants.END_ROOM) : AnalyticsConstants.END_ROOM);
                        ClashIQAnalytics.getGoogleAnalytics(baseActivity).send(builder.build());
                        gameProcessListener.onRoomFinished(data);
                    }
                } else {
                    cancelProgressDialog();
                }
            }
        });
    }

    public Room getRoom() {
        return room;
    }

    public Long getRoomId() {
        return roomId;
    }

    private void closeRoomForUser() {
        if (gameProcessListener != null) {
            gameProcessListener.onRoomClosed();
        }
        // Sent even when no listener is set, after the listener has been told.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(room != null ? (room.isGameOfDayOrMonth() ? AnalyticsConstants.ROOM_OF_DAY_CLOSE_ROOM_BY_USER : AnalyticsConstants.CLOSE_ROOM_BY_USER) : AnalyticsConstants.CLOSE_ROOM_BY_USER);
        ClashIQAnalytics.getGoogleAnalytics(baseActivity).send(builder.build());

    }

    private void cancelProgressDialog() {
        baseActivity.cancelProgressDialog();
    }

    /**
     * Called when GamesParser reports a failed URL: the dialog closes and a snackbar shows; no
     * game starts.
     */
    private void loadFailed(){
        cancelProgressDialog();
        baseActivity.showSnackbar(R.string.load_failed);
    }
}
