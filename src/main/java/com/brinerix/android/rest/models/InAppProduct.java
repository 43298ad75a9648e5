package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the top-up list. A store product (its id, its store id for the billing library and
 * the rewards it gives), or one of the two free rows the client adds itself: watching a video
 * (advertising) or inviting a friend (invite), each with the amount it gives.
 */
public class InAppProduct {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("store_id")
    private String storeId;

    @Expose
    @SerializedName("rewards")
    private List<Reward> rewards = new ArrayList<>();

    /**
     * Set only on the watch-video row.
     */
    private transient Integer advertising;

    /**
     * Set only on the invite row.
     */
    private transient Integer invite;

    /**
     * @param amount what watching a video gives (InAppsResponse.getAdvertising())
     */
    public static InAppProduct newAdvertising(Integer amount) {
        InAppProduct product = new InAppProduct();
        product.advertising = amount;
        return product;
    }

    /**
     * @param amount what inviting a friend gives (InAppsResponse.getInvite())
     */
    public static InAppProduct newInvite(Integer amount) {
        InAppProduct product = new InAppProduct();
        product.invite = amount;
        return product;
    }

    public Integer getId() {
        return id;
    }

    public String getStoreId() {
        return storeId;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public boolean isAdvertising() {
        return advertising != null;
    }

    public Integer getAdvertising() {
        return advertising;
    }

    public boolean isInvite() {
        return invite != null;
    }

    public Integer getInvite() {
        return invite;
    }

    /**
     * What a purchase gives: an amount of one currency.
     */
    public static class Reward {
        @Expose
        @SerializedName("currency")
        private String currency;

        @Expose
        @SerializedName("amount")
        private String amount;

        public boolean isCoinCurrency() {
            return Room.COIN.equalsIgnoreCase(currency);
        }

        public boolean isRealCurrency() {
            return Room.REAL.equalsIgnoreCase(currency);
        }

        public String getAmount() {
            return Utils.checkAmount(amount, isRealCurrency());
        }
    }
}
