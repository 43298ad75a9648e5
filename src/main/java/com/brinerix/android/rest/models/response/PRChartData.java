/*
 * Combines a paginated chart, under "chart_data", with the current user's standing, under
 * "user_data". Every Paging method forwards to the nested PaginationResponse, so a PRChartData can
 * be handed to code that pages through Paging without unwrapping it. UserPlace holds the user's
 * rating, time, place and prize, plus the "better" and "worse" result lists.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.Paging;
import com.brinerix.android.rest.models.Prize;
import com.brinerix.android.rest.models.UserResult;
import com.brinerix.android.utils.Utils;

import java.util.ArrayList;

public class PRChartData<T> implements Paging<T> {
    @SerializedName("chart_data")
    private PaginationResponse<T> paginationResponse;
    @SerializedName("user_data")
    private UserPlace userPlace;

    public PaginationResponse<T> getPaginationResponse() {
        return paginationResponse;
    }

    public UserPlace getUserPlace() {
        return userPlace;
    }

    /**
     * If "chart_data" was missing, this and every other delegating getter throws
     * NullPointerException.
     */
    @Override
    public Integer getTotal() {
        return paginationResponse.getTotal();
    }

    @Override
    public Integer getPerPage() {
        return paginationResponse.getPerPage();
    }

    @Override
    public Integer getCurrentPage() {
        return paginationResponse.getCurrentPage();
    }

    @Override
    public Integer getLastPage() {
        return paginationResponse.getLastPage();
    }

    @Override
    public String getNextPageUrl() {
        return paginationResponse.getNextPageUrl();
    }

    @Override
    public String getPrevPageUrl() {
        return paginationResponse.getPrevPageUrl();
    }

    @Override
    public Integer getFrom() {
        return paginationResponse.getFrom();
    }

    @Override
    public Integer getTo() {
        return paginationResponse.getTo();
    }

    /**
     * Returns the nested list itself, not a copy.
     */
    @Override
    public ArrayList<T> getData() {
        return paginationResponse.getData();
    }

    public static class UserPlace {
        @SerializedName("current_rating")
        private String rating;
        /**
         * 9999.0 stays when the key is absent, keeping the value non-null.
         */
        @SerializedName("current_time")
        private Float time = 9999.0f;
        @SerializedName("current_place")
        private Integer currentPlace;
        @SerializedName("current_prize")
        private Prize prize;
        /**
         * The JSON key "worse" is stored in the field named worst.
         */
        @SerializedName("worse")
        private ArrayList<UserResult> worst;
        @SerializedName("better")
        private ArrayList<UserResult> better;

        public Float getTime() {
            return time;
        }

        public String getRating() {
            // The raw string goes through Utils.checkAmount with false rather than being returned
            // as is.
            return Utils.checkAmount(rating, false);
        }

        public Integer getCurrentPlace() {
            return currentPlace;
        }

        public Prize getPrize() {
            return prize;
        }

        public ArrayList<UserResult> getWorst() {
            return worst;
        }

        public ArrayList<UserResult> getBetter() {
            return better;
        }
    }
}
