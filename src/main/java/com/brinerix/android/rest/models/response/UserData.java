/*
 * Gson fills the fields from JSON. Getters return the raw values, except that currentRating passes
 * through Utils.checkAmount and the two 0/1 flags become booleans. avatar and dailyPrize are the
 * only fields that can be changed after parsing. Because the class is Serializable, every field
 * type it holds (Balance, PromoCode, Prize, Ticket) must be Serializable too for serialization to
 * succeed.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.Balance;
import com.brinerix.android.rest.models.Prize;
import com.brinerix.android.rest.models.PromoCode;
import com.brinerix.android.rest.models.Ticket;
import com.brinerix.android.utils.Utils;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it: the signed-in user (users/me, kept by UserStorage) or the owner
 * of a room or a result. Flags come as 0 or 1, like the requests send them.
 */
public class UserData implements Serializable {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("avatar")
    private String avatar;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("current_rating")
    private String currentRating;

    /**
     * Left null when the JSON has no balance key.
     */
    @Expose
    @SerializedName("balance")
    private Balance balance;

    @Expose
    @SerializedName("promo_code")
    private PromoCode promoCode;

    /**
     * 0 for a guest, 1 for a registered user
     */
    @Expose
    @SerializedName("is_register")
    private Integer isRegister;

    /**
     * 0 or 1
     */
    @Expose
    @SerializedName("is_push_enabled")
    private Integer isPushEnabled;

    /**
     * Set while a daily prize waits to be collected.
     */
    @Expose
    @SerializedName("daily_prize")
    private Prize dailyPrize;

    /**
     * Each ticket list stays null when its key is missing, unlike the models here that start with
     * an empty list.
     */
    @Expose
    @SerializedName("coin_tickets")
    private List<Ticket> listCoinTickets;

    @Expose
    @SerializedName("real_tickets")
    private List<Ticket> listRealTickets;

    /**
     * Real-currency tickets that do not expire.
     */
    @Expose
    @SerializedName("immortal_real_tickets")
    private List<Ticket> listImmortalRealTickets;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getCurrentRating() {
        // Reformatted on every call with the false flag of Utils.checkAmount, the same flag coin
        // rewards use; the stored string is left unchanged.
        return Utils.checkAmount(currentRating, false);
    }

    public Balance getBalance() {
        return balance;
    }

    public PromoCode getPromoCode() {
        return promoCode;
    }

    public boolean isRegister() {
        // A null value, or any value other than 1 such as 2, counts as a guest.
        return isRegister != null && isRegister == 1;
    }

    public boolean isPushEnabled() {
        // As with isRegister, only the exact value 1 counts as enabled.
        return isPushEnabled != null && isPushEnabled == 1;
    }

    public Prize getDailyPrize() {
        return dailyPrize;
    }

    public void setDailyPrize(Prize dailyPrize) {
        // Setting null marks that no daily prize is waiting any more.
        this.dailyPrize = dailyPrize;
    }

    public List<Ticket> getListCoinTickets() {
        return listCoinTickets;
    }

    public List<Ticket> getListRealTickets() {
        return listRealTickets;
    }

    public List<Ticket> getListImmortalRealTickets() {
        return listImmortalRealTickets;
    }
}
