/*
 * Keeps the signed-in user's state in private SharedPreferences. The token and the user record,
 * stored as Gson JSON, live in a file named after the class. Static helpers keep a device ID, a
 * session counter and a debug flag, each in a file of its own. The token, user and debug values
 * are read from disk once and then served from fields, so writes must go through the setters to
 * keep each field in step with its file. getUserDataFromServer fetches the user over REST and
 * stores it through saveUserData, and logout wipes the stored state across several stores.
 */
package com.brinerix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinerix.android.manager.SoundManager;
import com.brinerix.android.rest.RestFactory;
import com.brinerix.android.rest.models.response.StaticDataResponse;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.v2.utils.DynamicLinkStorage;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserStorage {

    /**
     * Set only by getInstance(Context); calling the public constructor directly does not fill this
     * in.
     */
    private static UserStorage instance;

    private SharedPreferences sharedPreferences;
    private Context context;

    private Gson gson;
    /**
     * Cached copies of stored values; null means not loaded yet, which the getters take as the cue
     * to read the file.
     */
    private UserData userData;
    private String token;
    private StaticDataResponse staticData;
    private Boolean debug;

    private static final String TOKEN = "token";
    private static final String USER = "user";
    private static final String STATA = "stata";
    private static final String GRAPH_DATA = "graph_data";
    private static final String LAST_GUEST_ID = "last_guest_id";
    private static final String STATIC_DATA = "static_data";
    private static final String USER_SESSION = "USER_SESSION";
    private static final String DEBUG = "DEBUG";

    public static final int USER_SESSION_RATE = 8;

    public static final int SURVEY = 5;

    public UserStorage(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * The first Context passed in wins; later calls return the same object and ignore their
     * argument.
     */
    public static UserStorage getInstance(Context context) {
        if (instance == null) {
            instance = new UserStorage(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run.
     */
    public static UserStorage getInstance() {
        return instance;
    }

    public void logout() {
        clearSessionCounter(context);
        SoundManager.removeAllSettings(context);
        DynamicLinkStorage.getInstance(context).removeAllData();
        // commit writes synchronously, so the cleared file is on disk before the method returns.
        // The DEBUG file is not touched, so the debug flag outlives logout.
        sharedPreferences.edit().clear().commit();
        clearUUID(context);
        // The cached fields must be reset too, or getToken and getUserData would keep returning the
        // old values after the file is cleared.
        token = null;
        userData = null;
    }

    public void setToken(String token) {
        // Null or empty tokens are ignored, so the stored token can only be erased by logout.
        if (!TextUtils.isEmpty(token)) {
            this.token = token;
            sharedPreferences.edit().putString(TOKEN, token).apply();
        }
    }

    public String getToken() {
        if (token == null) {
            token = sharedPreferences.getString(TOKEN, null);
        }
        return token;
    }

    public void saveUserData(UserData data) {
        this.userData = data;
        // Gson writes a null record as the JSON text "null", which getUserData reads back as null.
        String dataJson = gson.toJson(userData);
        sharedPreferences.edit().putString(USER, dataJson).apply();
    }

    public void getUserDataFromServer(final UserDataListener listener) {
        RestFactory.getInstance().getClient().getUserData().enqueue(new Callback<UserData>() {
            @Override
            public void onResponse(Call<UserData> call, Response<UserData> response) {
                if (response.isSuccessful()) {
                    // The body is saved before the listener fires, so onUserUpdate can read the
                    // new data through getUserData. Unsuccessful responses and network failures
                    // leave the stored user as it was and never call the listener.
                    saveUserData(response.body());
                    if (listener != null) {
                        listener.onUserUpdate();
                    }
                }
            }

            @Override
            public void onFailure(Call<UserData> call, Throwable t) {

            }
        });
    }

    public UserData getUserData() {
        try {
            // With no stored JSON, Gson returns null, so the field stays null and the file is read
            // again on the next call.
            if (userData == null) {
                String dataJson = sharedPreferences.getString(USER, null);
                Type type = new TypeToken<UserData>() {
                }.getType();
                userData = gson.fromJson(dataJson, type);
            }
            return userData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The ID lives in a file and under a key both named after Utils, apart from the user file.
     * When it is absent, it is built as ANDROID_ID followed by the current time in milliseconds
     * and committed. It then stays the same until clearUUID runs, and each rebuild gives a new
     * value.
     */
    public static String getUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.class.getSimpleName(), Context.MODE_PRIVATE);
        String uuid = sharedPreferences.getString(Utils.class.getSimpleName(), null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            uuid += System.currentTimeMillis();
            sharedPreferences.edit().putString(Utils.class.getSimpleName(), uuid).commit();
        }
        return uuid;
    }

    public static void clearUUID(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.class.getSimpleName(), Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
    }


    /**
     * Pre-increment stores the new count, so a stored 3 becomes 4; a missing key counts as 0, so
     * the first call stores 1.
     */
    public static void increaseUserSession(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_SESSION, Context.MODE_PRIVATE);
        int session = sharedPreferences.getInt(USER_SESSION, 0);
        sharedPreferences.edit().putInt(USER_SESSION, ++session).apply();
    }

    public static void clearSessionCounter(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_SESSION, Context.MODE_PRIVATE);
        // Writes 0 instead of removing the key; getUserSession reads the same result either way.
        sharedPreferences.edit().putInt(USER_SESSION, 0).apply();
    }

    public static int getUserSession(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_SESSION, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(USER_SESSION, 0);
    }

    public boolean setDebug(boolean debug) {
        this.debug = debug;
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEBUG, Context.MODE_PRIVATE);
        // Stored as 1 or 0; isDebug treats any other int, or a missing key, as false.
        sharedPreferences.edit().putInt(DEBUG, debug ? 1 : 0).apply();
        return debug;
    }

    public boolean isDebug() {
        if (debug == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(DEBUG, Context.MODE_PRIVATE);
            debug = sharedPreferences.getInt(DEBUG, 0) == 1;
        }
        return debug;
    }

    public interface UserDataListener {
        void onUserUpdate();
    }
}
