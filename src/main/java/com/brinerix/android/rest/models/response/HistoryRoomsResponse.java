/*
 * One page of Room history: counts, page numbers, neighbouring page URLs, the from/to range and
 * the rooms. It mirrors the PaginationResponse fields but is fixed to Room and does not implement
 * Paging.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.Room;

import java.util.ArrayList;

public class HistoryRoomsResponse {
    @SerializedName("total")
    @Expose
    private Integer total;
    @SerializedName("per_page")
    @Expose
    private Integer perPage;
    @SerializedName("current_page")
    @Expose
    private Integer currentPage;
    @SerializedName("last_page")
    @Expose
    private Integer lastPage;
    @SerializedName("next_page_url")
    @Expose
    private String nextPageUrl;
    @SerializedName("prev_page_url")
    @Expose
    private String prevPageUrl;
    @SerializedName("from")
    @Expose
    private Integer from;
    @SerializedName("to")
    @Expose
    private Integer to;
    /**
     * Starts empty, so if "data" is absent Gson leaves an empty list rather than null.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Room> data = new ArrayList<>();

    public Integer getTotal() {
        return total;
    }

    public Integer getPerPage() {
        return perPage;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public String getPrevPageUrl() {
        return prevPageUrl;
    }

    public Integer getFrom() {
        return from;
    }

    public Integer getTo() {
        return to;
    }

    /**
     * Returns the live list, so changes made by callers alter this response.
     */
    public ArrayList<Room> getRooms() {
        return data;
    }
}
