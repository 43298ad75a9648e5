/*
 * Models a game room as Gson reads it: price, prize, capacity, timing, scores, the caller's
 * Participation and Pivot, and the owner. Its getters turn the currency string into drawables and
 * colors by comparing it case-insensitively with COIN and REAL, each with its own fallback for
 * other values, and pass money strings through Utils.checkAmount with a real-currency flag. A null
 * capacity marks a game of the day or month, which getCapacity reports as -1 and the play and
 * circle icons treat specially. Join decisions come from the nested Participation.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.R;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Room implements Serializable {

    /**
     * Server currency values, compared with equalsIgnoreCase here and by Prize and TheoryScore.
     */
    public static final String COIN = "coin";
    public static final String REAL = "real";
    public static final String TICKET = "ticket";

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("capacity")
    private Integer capacity;

    @Expose
    @SerializedName("duration")
    private Integer duration;

    @Expose
    @SerializedName("games_number")
    private Integer gamesNumber;

    @Expose
    @SerializedName("cost")
    private String cost;

    @Expose
    @SerializedName("total_prize")
    private String totalPrize;

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * 0 or 1
     */
    @Expose
    @SerializedName("is_private")
    private int isPrivate;

    /**
     * 0 or 1
     */
    @Expose
    @SerializedName("is_recurring")
    private Integer isRecurring;

    @Expose
    @SerializedName("closed_at")
    private Date closedAt;

    @Expose
    @SerializedName("created_at")
    private Date createdAt;

    @Expose
    @SerializedName("updated_at")
    private Date updatedAt;

    /**
     * Maximum possible prize
     */
    @Expose
    @SerializedName("max_prize")
    private Prize maxPrize;

    /**
     * Maximum possible rating
     */
    @Expose
    @SerializedName("max_rating")
    private String maxRating;

    @Expose
    @SerializedName("best_score")
    private Float bestScore;

    @Expose
    @SerializedName("worse_score")
    private String worseScore;

    /**
     * Your best score
     */
    @Expose
    @SerializedName("your_best_score")
    private Float yourBestScore;

    @Expose
    @SerializedName("is_available")
    private Boolean isAvailable;

    @Expose
    @SerializedName("games")
    private ArrayList<Game> games;

    @Expose
    @SerializedName("pivot")
    private Pivot pivot;

    @Expose
    @SerializedName("user_id")
    private String userId;

    @SerializedName("user")
    private UserData userData;

    @Expose
    @SerializedName("short_link")
    private String shortLink;

    /**
     * null || 0 || 1
     */
    @Expose
    @SerializedName("is_successfully_closed")
    private Integer isSuccessfullyClosed;

    @Expose
    @SerializedName("unavailable_at")
    private Date unavailableAt;

    /**
     * Current room capacity
     */
    @Expose
    @SerializedName("current_capacity")
    private Integer currentCapacity;

    @Expose
    @SerializedName("participation")
    private Participation participation;

    /**
     * Attach id assigned to this object. Not a part of REST model.
     */
    private volatile String attachId;

    /**
     * True only when the server refused the join and the cause is the insufficient-funds key;
     * participation and its can_join value must both be present, since the Boolean is unboxed.
     */
    public boolean needMoreMoney() {
        return !getParticipation().canJoin() && getParticipation().hasCauseBalance();
    }

    public UserData getUserData() {
        return userData;
    }

    public String getShortLink() {
        return shortLink;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    @SuppressWarnings("unused")
    public boolean isRealCurrency() {
        return Room.REAL.equalsIgnoreCase(currency);
    }

    public boolean isPrivateRoom() {

        // isPrivate is a primitive, so a payload without is_private leaves 0 and reads as not
        // private; only exactly 1 counts as private.
        return 1 == isPrivate;
    }


    public String getUserId() {
        return userId;
    }

    public int getCurrencyIconWithBorder() {

        if (Room.REAL.equalsIgnoreCase(currency)) {
            return R.drawable.icon_real_border_v2;
        } else if (Room.COIN.equalsIgnoreCase(currency)) {
            return R.drawable.icon_coins_border_v2;
        } else {
            // Ticket and any unrecognised currency fall through to the ticket border icon.
            return R.drawable.icon_ticket_border_v2;
        }
    }

    /**
     * @return returns currency icon
     */
    public int getCurrencyIcon() {

        // Every currency other than real, ticket included, gets the coin icon here, unlike
        // getCurrencyIcon on Prize.
        if (Room.REAL.equalsIgnoreCase((currency))) {
            return R.drawable.icon_real_v2;
        } else {
            return R.drawable.icon_coins_v2;
        }
    }

    /**
     * @return returns ticket image
     */
    public int getTicketIcon() {

        // Blue ticket for real rooms, red for every other currency.
        if (Room.REAL.equalsIgnoreCase((currency))) {
            return R.drawable.icon_ticket_blue_v2;
        } else {
            return R.drawable.icon_ticket_red_v2;
        }
    }

    public int getFrameListTimeIcon() {
        // Starts from the coins frame, so ticket and unknown currencies end with it; the coin
        // branch only restates the default.
        int icon = R.drawable.frame_list_time_coins_v2;
        if (Room.REAL.equalsIgnoreCase(currency)) {
            icon = R.drawable.frame_list_time_real_v2;
        } else if (Room.COIN.equalsIgnoreCase(currency)) {
            icon = R.drawable.frame_list_time_coins_v2;
        }

        return icon;
    }

    public int getFrameTimeIcon() {
        // Same coins default as the list variant, with only real switching the frame.
        int icon = R.drawable.frame_time_coins_v2;
        if (Room.REAL.equalsIgnoreCase(currency)) {
            icon = R.drawable.frame_time_real_v2;
        } else if (Room.COIN.equalsIgnoreCase(currency)) {
            icon = R.drawable.frame_time_coins_v2;
        }
        return icon;
    }

    public int getCircleCurrencyIcon() {
        int icon = R.drawable.icon_circle_coins_v2;

        // Checked first, so a day-or-month room whose createdAt is the last day of its month takes
        // the special icon whatever its currency.
        if (isGameOfDMByCreatedAt()) {
            icon = R.drawable.icon_circle_gdm_v2;
        } else if (Room.REAL.equalsIgnoreCase(currency)) {
            icon = R.drawable.icon_circle_real_v2;
        } else if (Room.COIN.equalsIgnoreCase(currency)) {
            icon = R.drawable.icon_circle_coins_v2;
        }

        return icon;
    }

    public int getCrossCurrencyIcon() {
        // Red cross by default, blue only for real.
        int icon = R.drawable.icon_cross_red_v2;

        if (Room.REAL.equalsIgnoreCase(currency)) {
            icon = R.drawable.icon_cross_blue_v2;
        } else if (Room.COIN.equalsIgnoreCase(currency)) {
            icon = R.drawable.icon_cross_red_v2;
        }

        return icon;
    }

    public int getCurrencyColor() {
        // Crimson by default, blue only for real; these are color resource ids, not color values.
        int color = R.color.list_crimson;

        if (Room.REAL.equalsIgnoreCase(currency)) {
            color = R.color.list_blue;
        } else if (Room.COIN.equalsIgnoreCase(currency)) {
            color = R.color.list_crimson;
        }

        return color;
    }

    /**
     * @return play icon depends on capacity
     */
    public int getPlayIcon() {
        int icon;

        // getCapacity maps a null capacity to -1, so day and month games land in the default
        // branch; with capacity 6 and a real max prize the result is icon_play6_real_v2. The four
        // listed sizes read getMaxPrize, which must then be non-null.
        switch (getCapacity()) {
            case 2:
                icon = getMaxPrize().isRealCurrency() ? R.drawable.icon_play2_real_v2 : R.drawable.icon_play2_coins_v2;
                break;

            case 6:
                icon = getMaxPrize().isRealCurrency() ? R.drawable.icon_play6_real_v2 : R.drawable.icon_play6_coins_v2;
                break;

            case 12:
                icon = getMaxPrize().isRealCurrency() ? R.drawable.icon_play12_real_v2 : R.drawable.icon_play12_coins_v2;
                break;

            case 24:
                icon = getMaxPrize().isRealCurrency() ? R.drawable.icon_play24_real_v2 : R.drawable.icon_play24_coins_v2;
                break;

            default:
                icon = R.drawable.icon_play_god_rate;
                break;
        }

        return icon;
    }

    /**
     * attachId is volatile, so a value set on one thread is seen by reads on others.
     */
    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachId() {
        return attachId;
    }

    public Float getBestScore() {
        return bestScore;
    }

    public Integer getCurrentCapacity() {
        return currentCapacity;
    }

    public Prize getMaxPrize() {
        return maxPrize;
    }

    public String getMaxRating() {
        // Always formatted as non-real, whatever the room's currency.
        return Utils.checkAmount(maxRating, false);
    }

    /**
     * @return the maximum possible prize
     */
    public String getTotalPrize() {
        // Formatted with the room's own currency flag, not the max prize's.
        return Utils.checkAmount(totalPrize, isRealCurrency());
    }

    /**
     * @return The id
     */
    public Long getId() {
        return id;
    }

    /**
     * @return the capacity (if the capacity is null then the day or month game features)
     */
    public Integer getCapacity() {
        // Maps null to -1 so the result can be unboxed and switched on; isGameOfDayOrMonth tests
        // the raw field instead.
        return capacity == null ? -1 : capacity;
    }

    /**
     * @return is it a game of the day or month?
     */
    public boolean isGameOfDayOrMonth() {
        return capacity == null;
    }

    public Integer getDuration() {
        return duration;
    }

    public Integer getGamesNumber() {
        return gamesNumber;
    }

    public String getCost() {
        return Utils.checkAmount(cost, isRealCurrency());
    }

    public String getCurrency() {
        return currency;
    }

    public Integer getIsPrivate() {
        // Autoboxes the primitive field, so this never returns null.
        return isPrivate;
    }

    public Integer getIsRecurring() {
        return isRecurring;
    }

    public Date getClosedAt() {
        return closedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    /**
     * @return is it available? (false if unknown)
     */
    public Boolean getAvailable() {
        // Treats a missing is_available as unavailable so callers can unbox the result.
        if (isAvailable == null) {
            return false;
        } else {
            return isAvailable;
        }
    }

    public Participation getParticipation() {
        return participation;
    }

    /**
     * @return is the player can join the game or not?
     */
    public boolean canJoin() {
        // True when can_join is true, or when it is false but the cause is the balance key, so a
        // room blocked only by funds still counts as joinable and needMoreMoney tells that case
        // apart; any other cause, or no cause, gives false.
        return getParticipation().canJoin() ? true : !getParticipation().canJoin() && getParticipation().hasCauseBalance() ? true : false;
    }

    public ArrayList<Game> getGames() {
        return games;
    }

    public Pivot getPivot() {
        return pivot;
    }

    public String getWorseScore() {
        return worseScore;
    }

    public Float getYourBestScore() {
        return yourBestScore;
    }

    public Integer isSuccessfullyClosed() {
        return isSuccessfullyClosed;
    }

    public void setIsSuccessfullyClosed(Integer isSuccessfullyClosed) {
        this.isSuccessfullyClosed = isSuccessfullyClosed;
    }

    public boolean isRoomClosedSuccess() {
        // Unboxes the field, which the server may send as null, so callers must ask only after it
        // is set; 0 and any value other than 1 give false.
        return isSuccessfullyClosed().intValue() == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Room room = (Room) o;

        // Equality uses id, duration, gamesNumber, currency and createdAt only, and hashCode folds
        // the same five, so rooms differing in scores, participation or capacity still compare
        // equal.
        if (id != null ? !id.equals(room.id) : room.id != null) return false;
        if (duration != null ? !duration.equals(room.duration) : room.duration != null)
            return false;
        if (gamesNumber != null ? !gamesNumber.equals(room.gamesNumber) : room.gamesNumber != null)
            return false;
        if (currency != null ? !currency.equals(room.currency) : room.currency != null)
            return false;
        return createdAt != null ? createdAt.equals(room.createdAt) : room.createdAt == null;

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (gamesNumber != null ? gamesNumber.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        return result;
    }

    /**
     * @return is it a game of the month?
     */
    public boolean isGameOfMonth() {
        // Looks at today's date, not at any room field: true only when today is the last day of
        // the current month, such as 30 April or 29 February in a leap year.
        int maxDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        return maxDay == currentDay;
    }

    /**
     * @return is it a game of the month by using created at?
     */
    public boolean isGameOfDMByCreatedAt() {
        boolean result = false;
        // Only rooms without a capacity qualify; for them createdAt must be set, since
        // Calendar.setTime is given it.
        if (isGameOfDayOrMonth()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(createdAt);
            int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Compares the creation day with the length of the month of creation: a room created
            // on 30 April matches, one created on 30 May does not.
            if (maxDay == currentDay) {
                result = true;
            }
        }

        return result;
    }
}
