/*
 * Holds a user's aggregate statistics as Gson reads them: total wins, total games and an average
 * amount kept as the received string.
 */
package com.brinerix.android.rest.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stata {

    @SerializedName("total_wins")
    @Expose
    private Integer totalWins;

    /**
     * The JSON key is average_amount, so getAmount returns the average rather than a total.
     */
    @SerializedName("average_amount")
    @Expose
    private String amount;

    @SerializedName("total_games")
    @Expose
    private Integer totalGames;

    /**
     * @return wins count
     */
    public Integer getTotalWins() {
        return totalWins;
    }

    /**
     * @return average amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * @return total games
     */
    public Integer getTotalGames() {
        return totalGames;
    }
}
