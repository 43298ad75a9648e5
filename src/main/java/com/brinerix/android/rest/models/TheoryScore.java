/*
 * Carries a score screen's rating and its money part, both read by Gson. The nested Money class
 * resolves a currency string against the Room currency constants to pick a formatting flag and a
 * drawable; anything other than real or coin falls to a ticket icon.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.R;
import com.brinerix.android.utils.Utils;

/**
 * Theory model for score screen
 */
public class TheoryScore {

    @SerializedName("rating")
    @Expose
    public String rating;

    @SerializedName("money")
    @Expose
    public Money money;

    public Money getMoney() {
        return money;

    }

    public String getRating() {
        // String.valueOf turns a missing rating into the four-letter text null rather than a null
        // reference.
        return String.valueOf(rating);
    }

    @SuppressWarnings("unused")
    public class Money {

        @SerializedName("amount")
        @Expose
        private String amount;

        @SerializedName("currency")
        @Expose
        private String currency;

        public String getAmount() {
            // The flag from isRealCurrency is what Utils.checkAmount receives, so a currency of
            // REAL in any letter case formats as real money.
            return Utils.checkAmount(amount, isRealCurrency());
        }

        public String getCurrency() {
            return currency;
        }

        /**
         * @return real currency is available?
         */
        public boolean isRealCurrency() {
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
                // Only the ticket case consults the argument: true gives the blue ticket, false
                // the red one; real and coin ignore it.
                return isReal ? R.drawable.icon_ticket_blue_v2 : R.drawable.icon_ticket_red_v2;
            }
        }
    }
}
