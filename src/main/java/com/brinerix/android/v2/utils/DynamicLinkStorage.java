/*
 * Remembers the most recent room ids in two bounded FIFO queues, one for real-currency rooms and
 * one for coin rooms, and mirrors each queue to private SharedPreferences as a JSON array of
 * longs. getInstance hands out one shared object whose constructor loads both queues, and the
 * getSaveIds methods reload a queue whenever its field is null, as after removeAllData. Adding
 * writes a queue back only when the id is new, while removing writes it back each time.
 */
package com.brinerix.android.v2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brinerix.android.rest.models.Room;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class DynamicLinkStorage {


    private static DynamicLinkStorage instance;
    private Context context;
    private SharedPreferences sharedPreferences;
    private Gson gson = new Gson();
    private static final String COINS = "coins";
    private static final String REAL = "REAL";

    /**
     * The first call creates the object with its context; later calls return that object and
     * ignore their argument.
     */
    public static DynamicLinkStorage getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicLinkStorage(context);
        }
        return instance;
    }


    public DynamicLinkStorage(Context context) {
        this.context = context;
        // The preferences file and both keys are built from the class's simple name, with the keys
        // adding COINS or REAL to it.
        sharedPreferences = context.getSharedPreferences(getClass().getSimpleName(), Context.MODE_PRIVATE);
        queueCoins = getSaveIdsCoins();
        queueReal = getSaveIdsReal();
    }

    private LinkedBlockingQueue<Long> queueCoins;

    public void addNewIdCoins(long id) {
        if (queueCoins == null)
            queueCoins = new LinkedBlockingQueue<>(10);
        // An id already present is ignored, so it keeps its original place in the queue.
        if (!queueCoins.contains(id)) {
            // Once nine ids are held, the head (the oldest) is dropped before adding, so at most
            // nine stay: holding 1 to 9, adding 10 leaves 2 to 10.
            if (queueCoins.size() == 9)
                queueCoins.remove();
            queueCoins.add(id);
            sharedPreferences.edit().putString(getClass().getSimpleName() + COINS, gson.toJson(queueCoins)).apply();
        }
    }

    public void removeNewIdCoins(long id) {
        // getSaveIdsCoins makes sure queueCoins is loaded, so the write below serializes the same
        // queue; an absent id changes nothing, but the queue is still rewritten.
        getSaveIdsCoins().remove(id);
        sharedPreferences.edit().putString(getClass().getSimpleName() + COINS, gson.toJson(queueCoins)).apply();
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
        queueCoins = null;
        queueReal = null;
        sharedPreferences.edit().clear().commit();
    }

    public LinkedBlockingQueue<Long> getSaveIdsCoins() {
        if (queueCoins == null) {
            String s = sharedPreferences.getString(getClass().getSimpleName() + COINS, null);
            if (TextUtils.isEmpty(s)) {
                queueCoins = new LinkedBlockingQueue<>(10);
                return queueCoins;
            } else {
                queueCoins = new LinkedBlockingQueue<>(10);
                // Saved arrays hold at most nine ids, which fits the capacity of ten that addAll
                // must stay within.
                queueCoins.addAll(gson.<ArrayList<Long>>fromJson(s, new TypeToken<ArrayList<Long>>() {
                }.getType()));
                return queueCoins;
            }
        } else {
            return queueCoins;
        }
    }


    private LinkedBlockingQueue<Long> queueReal;

    public void addNewIdReal(long id) {
        if (queueReal == null)
            queueReal = new LinkedBlockingQueue<>(10);
        if (!queueReal.contains(id)) {
            // Same eviction and duplicate rules as the coin queue, stored under the REAL key.
            if (queueReal.size() == 9)
                queueReal.remove();
            queueReal.add(id);
            sharedPreferences.edit().putString(getClass().getSimpleName() + REAL, gson.toJson(queueReal)).apply();
        }
    }

    public void removeNewIdReal(long id) {
        getSaveIdsReal().remove(id);
        sharedPreferences.edit().putString(getClass().getSimpleName() + REAL, gson.toJson(queueReal)).apply();
    }

    public void addNewId(Room room) {
        // A room without an id is skipped; otherwise the id is unboxed to long.
        if (room.getId() != null)
            if (room.isRealCurrency()) {
                addNewIdReal(room.getId());
            } else {
                addNewIdCoins(room.getId());
            }
    }

    public LinkedBlockingQueue<Long> getSaveIdsReal() {
        if (queueReal == null) {
            String s = sharedPreferences.getString(getClass().getSimpleName() + REAL, null);
            if (TextUtils.isEmpty(s)) {
                queueReal = new LinkedBlockingQueue<>(10);
                return queueReal;
            } else {
                queueReal = new LinkedBlockingQueue<>(10);
                queueReal.addAll(gson.<ArrayList<Long>>fromJson(s, new TypeToken<ArrayList<Long>>() {
                }.getType()));
                return queueReal;
            }
        } else {
            return queueReal;
        }
    }

    public LinkedBlockingQueue<Long> getArrayIds(String currency) {
        // "real" in any letter case selects the real queue; null or any other string, such as
        // "coins", selects the coin queue.
        boolean isReal = "real".equalsIgnoreCase(currency);
        return isReal ? getSaveIdsReal() : getSaveIdsCoins();
    }

}
