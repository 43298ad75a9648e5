/*
 * Describes one promo code for display: its id, code text, owner, name, coin and real amounts and
 * creation date as Gson reads them. The two amount getters differ only in the flag handed to
 * Utils.checkAmount, false for coins and true for real money.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.utils.Utils;

import java.util.Date;

/**
 * Model for promo code screen
 */
public class PromoCode {

    /**
     * promoCodeId, code and createdAt are public and can be written directly, bypassing the
     * getters.
     */
    @Expose
    @SerializedName("promo_code_id")
    public Integer promoCodeId;

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("owner_id")
    private String ownerId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("amount_coin")
    private String amountCoin;

    @Expose
    @SerializedName("amount_real")
    private String amountReal;

    @Expose
    @SerializedName("created_at")
    public Date createdAt;

    @SuppressWarnings("unused")
    public Date getCreatedAt() {
        return createdAt;
    }

    @SuppressWarnings("unused")
    public Integer getPromoCodeId() {
        return promoCodeId;
    }

    @SuppressWarnings("unused")
    public String getCode() {
        return code;
    }

    @SuppressWarnings("unused")
    public String getOwnerId() {
        return ownerId;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return name;
    }

    @SuppressWarnings("unused")
    public String getAmountCoin() {
        return Utils.checkAmount(amountCoin, false);
    }

    @SuppressWarnings("unused")
    public String getAmountReal() {
        return Utils.checkAmount(amountReal, true);
    }
}
