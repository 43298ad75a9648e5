/*
 * Gson model of one history or feed entry whose "data" object changes shape with its "type"
 * string. prepareData walks a list of entries, decodes each data object into the nested payload
 * class that matches its type, stores the result in dataInstance, and drops registration or promo
 * entries about the current user. Each nested payload class parses with its own Gson using the
 * same date pattern, and several of them map their currency string to drawable and color resource
 * ids. dataInstance stays null until prepareData has run, so callers must run it before reading
 * that field.
 */
package com.brinerix.android.rest.models;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.R;
import com.brinerix.android.rest.models.response.UserData;
import com.brinerix.android.utils.UserStorage;
import com.brinerix.android.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class HistoryItem {

    public static final String CANCELLED = "cancelled";
    public static final String COM_CLASHIQ_ROOMCLOSED = "com.clashiq.roomclosed";
    public static final String COM_CLASHIQ_GAME_OF_DAY_ROOMCLOSED = "com.clashiq.game_of_day_roomclosed";
    public static final String COM_CLASHIQ_REGISTERED = "com.clashiq.registered";
    public static final String COM_CLASHIQ_MONTHLY_REVENUE = "com.clashiq.monthly_revenue";
    public static final String INCOME_TRANSFER = "com.clashiq.income_transfer";
    public static final String IN_APP = "com.clashiq.inapp_package";

    /**
     * Unlike the type constants above, this is compared with FeedIncomeTransfer's description
     * field, in isAds.
     */
    public static final String INCOME_TRANSFER_ADS = "appodeal.reward.video.view";
    public static final String COM_CLASHIQ_OWN_PROMO_CODE_APPLYED = "com.clashiq.own_promo_code_applyed";
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("user_id")
    @Expose
    private int userId;
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Kept as a raw JsonObject because its shape depends on type; prepareData decodes it later.
     */
    @SerializedName("data")
    @Expose
    private JsonObject data;
    @SerializedName("created_at")
    @Expose
    private Date createdAt;
    @SerializedName("updated_at")
    @Expose
    private Date updatedAt;

    /**
     * No JSON key maps to this field, so it stays null after parsing until prepareData fills it.
     */
    private Object dataInstance;

    public Object getDataInstance() {
        return dataInstance;
    }

    public void setDataInstance(Object dataInstance) {
        this.dataInstance = dataInstance;
    }

    public long getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public JsonObject getData() {
        return data;
    }


    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Changes the given list in place and returns that same list; removal goes through the
     * iterator because removing through the list during iteration would throw
     * ConcurrentModificationException. Every item needs a non-null type, since a switch on a null
     * String throws. For example, [room closed, registered by the current user, monthly revenue]
     * leaves two items, holding a FeedRoom and a FeedMonthData.
     */
    public static ArrayList<HistoryItem> prepareData(ArrayList<HistoryItem> data, Context context) {
        Iterator<HistoryItem> iterator = data.iterator();
        while (iterator.hasNext()) {
            HistoryItem historyItem = iterator.next();
            switch (historyItem.getType()) {
                case COM_CLASHIQ_GAME_OF_DAY_ROOMCLOSED:
                case COM_CLASHIQ_ROOMCLOSED:
                    historyItem.setDataInstance(HistoryItem.FeedRoom.build(historyItem.getData()));
                    break;
                case COM_CLASHIQ_REGISTERED:
                case COM_CLASHIQ_OWN_PROMO_CODE_APPLYED:
                    historyItem.setDataInstance(HistoryItem.FeedPromoInvite.build(historyItem.getData()));
                    // Entries about the current user's own promo/registration are not shown
                    if (historyItem.getDataInstance() instanceof FeedPromoInvite && ((FeedPromoInvite) historyItem.getDataInstance()).getUser().getId().equals(UserStorage.getInstance().getUserData().getId())) {
                        iterator.remove();
                    }
                    break;
                case COM_CLASHIQ_MONTHLY_REVENUE:
                    historyItem.setDataInstance(HistoryItem.FeedMonthData.build(historyItem.getData()));
                    break;
                case INCOME_TRANSFER:
                    historyItem.setDataInstance(HistoryItem.FeedIncomeTransfer.build(historyItem.getData()));
                    break;
                case IN_APP:
                    historyItem.setDataInstance(HistoryItem.InApp.build(historyItem.getData()));
                    break;
                default:
                    // Unrecognized types get a plain Object, so every item that stays in the list
                    // has a non-null dataInstance.
                    historyItem.setDataInstance(new Object());
                    break;
            }
        }
        return data;
    }

    public static class InApp {

        /**
         * Null until the JSON supplies "rewards"; getCurrencyColor iterates it, so an entry
         * without rewards throws there.
         */
        @SerializedName("rewards")
        @Expose
        public ArrayList<Prize> rewards = null;
        @SerializedName("id")
        @Expose
        public Long id;
        @SerializedName("coins")
        @Expose
        public String coins;
        @SerializedName("created_at")
        @Expose
        public Date createdAt;

        public static String getClassName() {
            return HistoryItem.InApp.class.getSimpleName();
        }

        /**
         * Serializes the JsonObject back to a string and parses that into the class with a new
         * Gson that uses RestFactory's date pattern; the other build methods work the same way.
         */
        public static HistoryItem.InApp build(JsonObject inApp) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return gson.fromJson(inApp.toString(), HistoryItem.InApp.class);
        }

        public ArrayList<Prize> getRewards() {
            return rewards;
        }

        public Long getId() {
            return id;
        }

        public String getCoins() {
            return coins;
        }

        public Date getCreatedAt() {
            return createdAt;
        }

        /**
         * Blue when at least one reward is real currency, crimson otherwise, including for an
         * empty list; rewards [coin, real] gives list_blue.
         */
        public int getCurrencyColor() {
            boolean hasRealCurrency = false;
            for (Prize prize : rewards) {
                if (prize.isRealCurrency()) {
                    hasRealCurrency = true;
                }
            }
            return hasRealCurrency ? R.color.list_blue : R.color.list_crimson;
        }
    }

    public static class FeedMonthData {
        @SerializedName("place")
        private Integer place;
        @SerializedName("prize_currency")
        private String prizeCurrency;
        @SerializedName("prize_amount")
        private String prizeAmount;

        public static String getClassName() {
            return HistoryItem.FeedMonthData.class.getSimpleName();
        }

        public static HistoryItem.FeedMonthData build(JsonObject data) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return gson.fromJson(data.toString(), HistoryItem.FeedMonthData.class);
        }

        public Integer getPlace() {
            return place;
        }

        public String getPrizeAmount() {
            // Passes true to checkAmount only when the currency is "real", compared ignoring case.
            return Utils.checkAmount(prizeAmount, ("real".equalsIgnoreCase(prizeCurrency)));
        }

        public String getPrizeCurrency() {
            return prizeCurrency;
        }

        public boolean isRealCurrency() {
            return "real".equalsIgnoreCase(prizeCurrency);
        }

        public int getCurrencyIcon() {
            int resId = R.drawable.icon_coins_v2;
            // This switch is case-sensitive, unlike the other currency checks, so "REAL" gets the
            // coins icon. Unknown values also get the coins icon, and a null currency throws.
            switch (prizeCurrency) {
                case "real":
                    resId = R.drawable.icon_real_v2;
                    break;
                case "ticket":
                    resId = R.drawable.icon_ticket_v2;
                    break;
                case "coin":
                    resId = R.drawable.icon_coins_v2;
                    break;
            }
            return resId;
        }

        /**
         * Only "real" changes the result; "ticket" and any other value get the coins circle.
         */
        public int getCircleCurrencyIcon() {
            int resId = R.drawable.icon_circle_coins_v2;
            if ("real".equalsIgnoreCase(prizeCurrency)) {
                resId = R.drawable.icon_circle_real_v2;
            } else if ("coin".equalsIgnoreCase(prizeCurrency)) {
                resId = R.drawable.icon_circle_coins_v2;
            }
            return resId;
        }

        /**
         * Blue cross for real currency, red for everything else.
         */
        public int getCrossCurrencyIcon() {
            int resId = R.drawable.icon_cross_red_v2;
            if ("real".equalsIgnoreCase(prizeCurrency)) {
                resId = R.drawable.icon_cross_blue_v2;
            } else if ("coin".equalsIgnoreCase(prizeCurrency)) {
                resId = R.drawable.icon_cross_red_v2;
            }
            return resId;
        }

        public int getCurrencyColor() {
            int resId = R.color.list_crimson;
            if ("real".equalsIgnoreCase(prizeCurrency)) {
                resId = R.color.list_blue;
            } else if ("coin".equalsIgnoreCase(prizeCurrency)) {
                resId = R.color.list_crimson;
            }
            return resId;
        }
    }

    public static class FeedRoom {
        @SerializedName("room")
        private Room room;
        @SerializedName("place")
        private Integer place;
        @SerializedName("rating")
        private String rating;
        @SerializedName("coins")
        private String coins;
        @SerializedName("real")
        private String real;
        @SerializedName("status")
        private String status;
        @SerializedName("ticket")
        private Prize ticket;
        @SerializedName("total")
        private String total;

        public static String getClassName() {
            return HistoryItem.FeedRoom.class.getSimpleName();
        }

        public static HistoryItem.FeedRoom build(JsonObject data) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return gson.fromJson(data.toString(), HistoryItem.FeedRoom.class);
        }

        public Prize getTicket() {
            return ticket;
        }

        public String getStatus() {
            return status;
        }

        public Long getRoomId() {
            // Needs a room in the payload; a missing "room" key leaves room null, and this call
            // then throws.
            return room.getId();
        }

        public Room getRoom() {
            return room;
        }

        public Integer getPlace() {
            // -1 stands in for a place missing from the JSON, so callers compare against -1 rather
            // than null.
            return place == null ? -1 : place;
        }

        public String getCoins() {
            return Utils.checkAmount(coins, false);
        }

        public String getReal() {
            return Utils.checkAmount(real, true);
        }

        public String getRating() {
            return Utils.checkAmount(rating, false);
        }

        /**
         * Returned raw, unlike coins, real and rating, which go through checkAmount.
         */
        public String getTotal() {
            return total;
        }
    }

    /**
     * Payload for registration and own-promo-applied entries; prepareData compares its user's id
     * with the stored user's id to drop entries about the current user.
     */
    public static class FeedPromoInvite {
        @SerializedName("user")
        @Expose
        private UserData user;
        @SerializedName("promo")
        private PromoCode promoCode;

        public static String getClassName() {
            return HistoryItem.FeedPromoInvite.class.getSimpleName();
        }

        public static HistoryItem.FeedPromoInvite build(JsonObject data) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return gson.fromJson(data.toString(), HistoryItem.FeedPromoInvite.class);
        }

        public PromoCode getPromoCode() {
            return promoCode;
        }

        public UserData getUser() {
            return user;
        }

        /**
         * Declared after the methods but still filled by Gson, which binds fields by reflection
         * whatever their position.
         */
        @SerializedName("rating")
        private String rating;

        public String getRating() {
            return Utils.checkAmount(rating, false);
        }
    }

    public static class FeedIncomeTransfer {
        @SerializedName("amount")
        private String amount;
        @SerializedName("currency")
        private String currency;
        @SerializedName("status")
        private String status;
        @SerializedName("description")
        private String description;
        @SerializedName("reference")
        private ReferenceInTransfer referenceInTransfer;
        public static final String DAILY_PRIZE = "Daily prize";

        public static String getClassName() {
            return HistoryItem.FeedIncomeTransfer.class.getSimpleName();
        }

        public static HistoryItem.FeedIncomeTransfer build(JsonObject data) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            return gson.fromJson(data.toString(), HistoryItem.FeedIncomeTransfer.class);
        }

        public boolean isRealCurrency() {
            return "real".equalsIgnoreCase(currency);
        }

        public int getCurrencyIcon() {
            int resId = R.drawable.icon_coins_v2;
            // Case-sensitive like FeedMonthData's switch: any value other than exactly "real" or
            // "ticket" gets the coins icon, and a null currency throws.
            switch (currency) {
                case "real":
                    resId = R.drawable.icon_real_v2;
                    break;
                case "ticket":
                    resId = R.drawable.icon_ticket_v2;
                    break;
                case "coin":
                    resId = R.drawable.icon_coins_v2;
                    break;
            }
            return resId;
        }

        public int getCircleCurrencyIcon() {
            int resId = R.drawable.icon_circle_coins_v2;
            if ("real".equalsIgnoreCase(currency)) {
                resId = R.drawable.icon_circle_real_v2;
            } else if ("coin".equalsIgnoreCase(currency)) {
                resId = R.drawable.icon_circle_coins_v2;
            }
            return resId;
        }

        public int getCurrencyColor() {
            int resId = R.color.list_crimson;
            if ("real".equalsIgnoreCase(currency)) {
                resId = R.color.list_blue;
            } else if ("coin".equalsIgnoreCase(currency)) {
                resId = R.color.list_crimson;
            }
            return resId;
        }

        public ReferenceInTransfer getReferenceInTransfer() {
            return referenceInTransfer;
        }

        public String getAmount() {
            // Passes true to checkAmount only for the currency "real", compared ignoring case.
            return Utils.checkAmount(amount, isRealCurrency());
        }

        public String getCurrency() {
            return currency;
        }

        public String getStatus() {
            return status;
        }

        public String getDescription() {
            return description;
        }

        public boolean isAds() {
            // Ads are recognised from the description, ignoring case, not from the item's type.
            return INCOME_TRANSFER_ADS.equalsIgnoreCase(getDescription());
        }
    }
}
