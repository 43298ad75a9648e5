/*
 * Rating statistics for a graph: total and current rank, the rating range as max and min, and
 * current and total rating.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GraphDataResponse {

    /**
     * All six fields are boxed Integers, so a missing key leaves null and callers must check
     * before unboxing into int.
     */
    @SerializedName("total_rank")
    @Expose
    private Integer totalRank;
    @SerializedName("current_rank")
    @Expose
    private Integer currentRank;
    @SerializedName("max_rating")
    @Expose
    private Integer maxRating;
    @SerializedName("min_rating")
    @Expose
    private Integer minRating;
    @SerializedName("current_rating")
    @Expose
    private Integer currentRating;
    @SerializedName("total_rating")
    @Expose
    private Integer totalRating;

    public Integer getTotalRank() {
        return totalRank;
    }

    public Integer getCurrentRank() {
        return currentRank;
    }

    /**
     * Nothing here checks that min is below max or that current lies between them.
     */
    public Integer getMaxRating() {
        return maxRating;
    }

    public Integer getMinRating() {
        return minRating;
    }

    public Integer getCurrentRating() {
        return currentRating;
    }

    public Integer getTotalRating() {
        return totalRating;
    }
}
