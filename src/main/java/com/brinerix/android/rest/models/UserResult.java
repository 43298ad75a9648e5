/*
 * Represents one player's line on a result screen: identity, place, rating, prize, solve time and
 * timestamps from Gson, plus a locally set count of users. Identity is the id alone, so results
 * for the same player compare equal whatever else differs. A time that is absent or at FAIL_TIME
 * marks an unfinished attempt, and the prize currency picks the result frame.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.R;
import com.brinerix.android.utils.Utils;

import java.io.Serializable;
import java.util.Date;

/**
 * Data model for user result screen
 */
public class UserResult implements Serializable {

    /**
     * Same strings as Room.REAL and Room.COIN, matched against the prize currency
     * case-insensitively.
     */
    public static final String REAL = "real";
    public static final String COIN = "coin";

    private static final int FAIL_TIME = 9999;

    @SerializedName("id")
    @Expose
    private Long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("current_place")
    @Expose
    private String current_place;

    @SerializedName("avatar")
    @Expose
    private String avatar;

    @SerializedName("rating_amount")
    @Expose
    private String ratingAmount;

    @SerializedName("prize_amount")
    @Expose
    private Prize prize;

    @SerializedName("time")
    @Expose
    private Float time;

    @Expose
    @SerializedName("created_at")
    private Date createdAt;

    @Expose
    @SerializedName("solved_at")
    private Date solvedAt;

    /**
     * Carries no Gson annotations and starts at 0, so it holds only what setCountOfUsers stores.
     */
    private int countOfUsers = 0;

    public UserResult(Long id) {
        this.id = id;
    }

    public UserResult() {
    }

    public UserResult(Long id, String name, String avatar, Float time, Prize prize, String ratingAmount, String current_place) {
        super();

        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.time = time;
        this.prize = prize;
        this.ratingAmount = ratingAmount;
        this.current_place = current_place;
    }

    public String getCurrentPlace() {
        return this.current_place;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getSolvedAt() {
        return solvedAt;
    }

    /**
     * @return amount of rating
     */
    public String getRatingAmount() {
        return Utils.checkAmount(ratingAmount, false);
    }

    /**
     * @return time of the solve the room
     */
    public Float getTime() {
        return time;
    }


    /**
     * @return if player did not finish the room or value equals FAIL_TIME
     */
    public boolean isFailTime() {
        // Compares only the integer part: 9999.4f truncates to 9999 and counts as a fail, while
        // 9998.9f truncates to 9998 and does not.
        return getTime() == null || FAIL_TIME == getTime().intValue();
    }

    /**
     * @return prize
     */
    public Prize getPrize() {
        return this.prize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserResult that = (UserResult) o;

        // Only id is compared, and hashCode uses only id, keeping the two consistent; two results
        // with null ids are equal.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public int getUserResultTimeIcon() {
        // The coins frame is the default, so a ticket or unknown prize currency also gets it;
        // prize must be set before this is called.
        int icon = R.drawable.frame_user_result_coins_v2;
        if (UserResult.REAL.equalsIgnoreCase(prize.getCurrency())) {
            icon = R.drawable.frame_user_result_real_v2;
        } else if (UserResult.COIN.equalsIgnoreCase(prize.getCurrency())) {
            icon = R.drawable.frame_user_result_coins_v2;
        }

        return icon;
    }

    public int getCountOfUsers() {
        return countOfUsers;
    }

    public void setCountOfUsers(int countOfUsers) {
        this.countOfUsers = countOfUsers;
    }
}
