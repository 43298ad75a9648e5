/*
 * Maps a transfer reference record, with its id, code, user id and coin and real amounts, from
 * Gson-read JSON. Unlike PromoCode, the amounts come back exactly as received, without
 * Utils.checkAmount.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReferenceInTransfer {

    @SerializedName("id")
    @Expose
    public Integer id;

    @SerializedName("code")
    @Expose
    public String code;

    @SerializedName("user_id")
    @Expose
    private Long userId;

    @SerializedName("amount_coin")
    @Expose
    private String amountCoin;

    @SerializedName("amount_real")
    @Expose
    private String amountReal;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Long getUserId() {
        return userId;
    }

    public String getAmountCoin() {
        return amountCoin;
    }

    public String getAmountReal() {
        return amountReal;
    }
}
