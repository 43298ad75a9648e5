package com.brinerix.android.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinerix.android.rest.models.Room;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps the last room ids per currency in SharedPreferences, as two JSON lists of at most nine ids
 * each.
 */
public class DynamicLinkStorage {


    private static DynamicLinkStorage instance;
    private Context context;
    private SharedPreferences sharedPreferences;
    private Gson gson = new Gson();
    private static final String COINS = "coins";
    private static final String REAL = "REAL";

    /**
     * Only the first call creates the instance; later calls return it whatever context they pass.
     */
    public static DynamicLinkStorage getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicLinkStorage(context);
        }
        return instance;
    }


    public DynamicLinkStorage(Context context) {
        this.context = context;
        // The prefs file is named after the class, and the keys are the class name plus COINS or
        // REAL.
        sharedPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        arrayBlockingQueueCoins = getSaveIdsCoins();
        arrayBlockingQueueReal = getSaveIdsReal();
    }

    private LinkedBlockingQueue<Long> arrayBlockingQueueCoins;

    /**
     * Repeated ids are ignored. At nine entries the oldest is dropped before adding, so the list
     * never grows past nine.
     */
    public void addNewIdCoins(long id) {
        if (arrayBlockingQueueCoins == null)
            arrayBlockingQueueCoins = new LinkedBlockingQueue<>(10);
        if (!arrayBlockingQueueCoins.contains(id)) {
            if (arrayBlockingQueueCoins.size() == 9)
                arrayBlockingQueueCoins.remove();
            arrayBlockingQueueCoins.add(id);
            // The whole queue is saved as JSON after each change, oldest id first.
            sharedPreferences.edit().putString(getClass().getSimpleName() + COINS, gson.toJson(arrayBlockingQueueCoins)).apply();
        }
    }

    /**
     * The long is boxed, so remove(Object) drops the entry equal to id. An absent id leaves the
     * queue unchanged but it is still saved.
     */
    public void removeNewIdCoins(long id) {
        getSaveIdsCoins().remove(id);
        sharedPreferences.edit().putString(getClass().getSimpleName() + COINS, gson.toJson(arrayBlockingQueueCoins)).apply();
    }

    public void removeId(Room room) {
        if (room.isRealCurrency()) {
            removeNewIdReal(room.getId());
        } else {
            removeNewIdCoins(room.getId());
        }
    }

    /**
     * The fields are set to null, so the next getSaveIds, addNewId or removeNewId call rebuilds an
     * empty queue.
     * commit writes the cleared file before returning.
     */
    public void removeAllData() {
        arrayBlockingQueueCoins = null;
        arrayBlockingQueueReal = null;
        sharedPreferences.edit().clear().commit();
    }

    /**
     * Loads the queue lazily from prefs on first use. A missing or empty value gives an empty
     * queue with capacity 10.
     */
    public LinkedBlockingQueue<Long> getSaveIdsCoins() {
        if (arrayBlockingQueueCoins == null) {
            String s = sharedPreferences.getString(getClass().getSimpleName() + COINS, null);
            if (TextUtils.isEmpty(s)) {
                arrayBlockingQueueCoins = new LinkedBlockingQueue<>(10);
                return arrayBlockingQueueCoins;
            } else {
                arrayBlockingQueueCoins = new LinkedBlockingQueue<>(10);
                arrayBlockingQueueCoins.addAll(gson.<ArrayList<Long>>fromJson(s, new TypeToken<ArrayList<Long>>() {
                }.getType()));
                return arrayBlockingQueueCoins;
            }
        } else {
            return arrayBlockingQueueCoins;
        }
    }


    private LinkedBlockingQueue<Long> arrayBlockingQueueReal;

    public void addNewIdReal(long id) {
        if (arrayBlockingQueueReal == null)
            arrayBlockingQueueReal = new LinkedBlockingQueue<>(10);
        if (!arrayBlockingQueueReal.contains(id)) {
            if (arrayBlockingQueueReal.size() == 9)
                arrayBlockingQueueReal.remove();
            arrayBlockingQueueReal.add(id);
            sharedPreferences.edit().putString(getClass().getSimpleName() + REAL, gson.toJson(arrayBlockingQueueReal)).apply();
        }
    }

    public void removeNewIdReal(long id) {
        getSaveIdsReal().remove(id);
        sharedPreferences.edit().putString(getClass().getSimpleName() + REAL, gson.toJson(arrayBlockingQueueReal)).apply();
    }

    /**
     * Rooms with a null id are not stored.
     */
    public void addNewId(Room room) {
        if (room.getId() != null)
            if (room.isRealCurrency()) {
                addNewIdReal(room.getId());
            } else {
                addNewIdCoins(room.getId());
            }
    }

    public LinkedBlockingQueue<Long> getSaveIdsReal() {
        if (arrayBlockingQueueReal == null) {
            String s = sharedPreferences.getString(getClass().getSimpleName() + REAL, null);
            if (TextUtils.isEmpty(s)) {
                arrayBlockingQueueReal = new LinkedBlockingQueue<>(10);
                return arrayBlockingQueueReal;
            } else {
                arrayBlockingQueueReal = new LinkedBlockingQueue<>(10);
                arrayBlockingQueueReal.addAll(gson.<ArrayList<Long>>fromJson(s, new TypeToken<ArrayList<Long>>() {
                }.getType()));
                return arrayBlockingQueueReal;
            }
        } else {
            return arrayBlockingQueueReal;
        }
    }

    /**
     * Only "real", in any case, selects the real queue. Any other string, including null, returns
     * the coins queue.
     */
    public LinkedBlockingQueue<Long> getArrayIds(String currency) {
        boolean isReal = "real".equalsIgnoreCase(currency);
        return isReal ? getSaveIdsReal() : getSaveIdsCoins();
    }

}
