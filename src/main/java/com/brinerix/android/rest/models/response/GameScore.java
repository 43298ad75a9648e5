/*
 * One user's result row holding the user, a time and two prize fields, and Serializable as a whole
 * object.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameScore implements Serializable {

    @SerializedName("user")
    @Expose
    private UserData user;
    @SerializedName("time")
    @Expose
    private Float time = 0f;
    @SerializedName("prize_paid")
    @Expose
    private Integer prizePaid;
    @SerializedName("prize_estimated")
    @Expose
    private String prizeEstimated;

    /**
     * An explicit no-arg constructor lets Gson create instances through it, so the time
     * initializer runs.
     */
    public GameScore() {
    }

    @Override
    public String toString() {
        return "GameScore{" +
                "user=" + user +
                ", time=" + time +
                ", prizePaid=" + prizePaid +
                ", prizeEstimated=" + prizeEstimated +
                '}';
    }

    public UserData getUser() {
        return user;
    }

    public Float getTime() {
        return time;
    }

    public Integer getPrizePaid() {
        return prizePaid;
    }

    public String getPrizeEstimated() {
        return prizeEstimated;
    }

}
