/*
 * Extends StatusResponse with a finish time, a solved-at string and the current place; each is
 * boxed, so it is null when its key is absent.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.SerializedName;

public class FinishResponse extends StatusResponse {
    @SerializedName("time")
    private Float time;
    @SerializedName("solved_at")
    private String solvedAt;
    @SerializedName("current_place")
    private Integer currentPlace;

    public Float getTime() {
        return time;
    }

    public String getSolvedAt() {
        return solvedAt;
    }

    public Integer getCurrentPlace() {
        return currentPlace;
    }
}
