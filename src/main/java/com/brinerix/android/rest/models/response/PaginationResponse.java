/*
 * Generic page of results: totals, page numbers, adjacent page URLs, the from/to item range and
 * the items. It implements Paging directly by returning its own fields, and PRChartData and
 * PrivateRoomResponse delegate to it.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.Paging;

import java.util.ArrayList;

public class PaginationResponse<T> implements Paging<T> {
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
     * T is erased at runtime, so Gson can build T items only when the parse call supplies the full
     * parameterized type; an absent "data" key leaves the empty list.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<T> data = new ArrayList<>();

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
     * Returns the stored list, not a copy.
     */
    public ArrayList<T> getData() {
        return data;
    }

}
