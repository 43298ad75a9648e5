/*
 * Plain room-creation payload with capacity, cost, duration, currency and two public-entry
 * settings; it does not extend BaseRequest, so no timestamp or sign is sent.
 */
package com.brinerix.android.rest.models.requests;

import com.google.gson.annotations.SerializedName;

public class CreateRoomRequest {

    @SerializedName("capacity")
    private int capacity;
    @SerializedName("cost")
    private float cost;
    @SerializedName("duration")
    private int duration;
    @SerializedName("currency")
    private String currency;
    /**
     * Boxed, so callers can pass null; the primitive fields always serialize a number.
     */
    @SerializedName("public_capacity_in")
    private Integer publicCapacityIn;
    @SerializedName("public_time_in")
    private int publicTimeIn;

    public CreateRoomRequest(int capacity, float cost, int duration, String currency, Integer publicCapacityIn, int publicTimeIn) {
        this.capacity = capacity;
        this.cost = cost;
        this.duration = duration;
        this.currency = currency;
        this.publicCapacityIn = publicCapacityIn;
        this.publicTimeIn = publicTimeIn;
    }
}
