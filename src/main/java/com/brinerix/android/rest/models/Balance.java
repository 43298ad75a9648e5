/*
 * Gson model of a user's two balances, coins and real, stored as the raw strings received. Each
 * getter passes its raw value through Utils.checkAmount, with the flag true for real and false for
 * coins, while equals and hashCode compare the raw stored strings rather than what the getters
 * return.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.utils.Utils;

import java.io.Serializable;

public class Balance implements Serializable {

    @SerializedName("coins")
    @Expose
    private String coins;

    @SerializedName("real")
    @Expose
    private String real;

    /**
     * @return The coins
     */
    public String getCoins() {
        return Utils.checkAmount(coins, false);
    }

    /**
     * @param coins The coins
     */
    public void setCoins(String coins) {
        this.coins = coins;
    }

    /**
     * @return The real
     */
    public String getReal() {
        return Utils.checkAmount(real, true);
    }

    /**
     * @param real The real
     */
    public void setReal(String real) {
        this.real = real;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Balance balance = (Balance) o;

        // Compares two fields that may be null: two nulls count as equal, and a null never equals
        // a non-null value.
        if (coins != null ? !coins.equals(balance.coins) : balance.coins != null) return false;
        return real != null ? real.equals(balance.real) : balance.real == null;

    }

    @Override
    public int hashCode() {
        int result = coins != null ? coins.hashCode() : 0;
        // Standard 31-multiplier hash over the same two fields that equals compares, with null
        // counting as 0; two balances whose fields are both null hash to 0.
        result = 31 * result + (real != null ? real.hashCode() : 0);
        return result;
    }
}
