package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Prize ranges of the monthly rating ("chart_data", sorted by ascending start place) and the
 * current user's place ("user_data").
 */
public class RatingDetailsResponse {
    @SerializedName("chart_data")
    @Expose
    private ArrayList<ChartDatum> chartData = new ArrayList<>();

    @SerializedName("user_data")
    @Expose
    private UserRatingDetails userPlace;

    public ArrayList<ChartDatum> getChartData() {
        return chartData;
    }

    public UserRatingDetails getUserPlace() {
        return userPlace;
    }

    /**
     * One prize range: places from placeStart on win prizeAmount of prizeCurrency. isUser marks
     * the row of the current user and is set by the client only.
     */
    public static class ChartDatum {
        @SerializedName("place_start")
        @Expose
        private Integer placeStart;

        @SerializedName("prize_currency")
        @Expose
        private String prizeCurrency;

        @SerializedName("prize_amount")
        @Expose
        private String prizeAmount;

        private transient boolean isUser;

        public ChartDatum(Integer placeStart, String prizeCurrency, String prizeAmount, boolean isUser) {
            this.placeStart = placeStart;
            this.prizeCurrency = prizeCurrency;
            this.prizeAmount = prizeAmount;
            this.isUser = isUser;
        }

        public Integer getPlaceStart() {
            return placeStart;
        }

        public String getPrizeCurrency() {
            return prizeCurrency;
        }

        public String getPrizeAmount() {
            return prizeAmount;
        }

        public boolean isUser() {
            return isUser;
        }

        public void setIsUser(boolean isUser) {
            this.isUser = isUser;
        }
    }

    /**
     * The current user's place in the monthly rating.
     */
    public static class UserRatingDetails {
        @SerializedName("current_place")
        @Expose
        private Integer currentPlace;

        public Integer getCurrentPlace() {
            return currentPlace;
        }
    }
}
