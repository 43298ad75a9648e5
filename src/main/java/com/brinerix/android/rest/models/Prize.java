package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.R;
import com.brinerix.android.utils.Utils;

import java.io.Serializable;

public class Prize implements Serializable {

    @Expose
    @SerializedName("amount")
    private String amount;

    @Expose
    @SerializedName("currency")
    private String currency;

    /**
     * @return The amount
     */
    public String getAmount() {
        // Returns the value from Utils.checkAmount, not the raw field. The flag passed is
        // isRealCurrency().
        return Utils.checkAmount(amount, isRealCurrency());
    }

    /**
     * @return The currency
     */
    public String getCurrency() {
        return currency;
    }

    /**
     * @return real currency is available?
     */
    public boolean isRealCurrency() {
        // Calling equalsIgnoreCase on the constant means a null currency just gives false.
        if (Room.REAL.equalsIgnoreCase(currency)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return returns currency image
     */
    public int getCurrencyIcon() {
        // Any currency other than real or coin, including null, gets the ticket icon.
        if (Room.REAL.equalsIgnoreCase(currency)) {
            return R.drawable.icon_real_v2;
        } else if (Room.COIN.equalsIgnoreCase(currency)) {
            return R.drawable.icon_coins_v2;
        } else {
            return R.drawable.icon_ticket_v2;
        }
    }

    /**
     * is it real coins or coins
     *
     * @param isReal return real amount ticker if true or coin amount ticket if false
     * @return returns ticket image
     */
    public int getCurrencyIcon(boolean isReal) {

        if (Room.REAL.equalsIgnoreCase(currency)) {
            return R.drawable.icon_real_v2;
        } else if (Room.COIN.equalsIgnoreCase(currency)) {
            return R.drawable.icon_coins_v2;
        } else {
            // isReal only affects this fallback. Real and coin currencies ignore it.
            return isReal ? R.drawable.icon_ticket_blue_v2 : R.drawable.icon_ticket_red_v2;
        }
    }

    /**
     * is it real coins or coins
     *
     * @param isReal return real amount ticker if true or coin amount ticket if false
     * @return returns ticket image
     */
    public int getTicketIcon(boolean isReal) {

        // Ignores currency entirely.
        return isReal ? R.drawable.icon_ticket_blue_v2 : R.drawable.icon_ticket_red_v2;
    }
}
