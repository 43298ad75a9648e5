/*
 * Pairs a plain list of visited rooms with a paginated list of played rooms. Its Paging methods
 * all forward to the played page, so paging and getData cover played rooms only; visited rooms are
 * reached solely through getVisited.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.Paging;
import com.brinerix.android.rest.models.Room;

import java.util.ArrayList;

public class PrivateRoomResponse implements Paging<Room> {
    /**
     * Not paginated, and null if the key is absent, since no initializer is given.
     */
    @SerializedName("visited")
    private ArrayList<Room> visited;
    @SerializedName("played")
    private PaginationResponse<Room> playedPagingData;

    public PaginationResponse<Room> getPlayedPagingData() {
        return playedPagingData;
    }

    public ArrayList<Room> getVisited() {
        return visited;
    }

    /**
     * Each delegating getter throws NullPointerException if the "played" key was absent.
     */
    @Override
    public Integer getTotal() {
        return playedPagingData.getTotal();
    }

    @Override
    public Integer getPerPage() {
        return playedPagingData.getPerPage();
    }

    @Override
    public Integer getCurrentPage() {
        return playedPagingData.getCurrentPage();
    }

    @Override
    public Integer getLastPage() {
        return playedPagingData.getLastPage();
    }

    @Override
    public String getNextPageUrl() {
        return playedPagingData.getNextPageUrl();
    }

    @Override
    public String getPrevPageUrl() {
        return playedPagingData.getPrevPageUrl();
    }

    @Override
    public Integer getFrom() {
        return playedPagingData.getFrom();
    }

    @Override
    public Integer getTo() {
        return playedPagingData.getTo();
    }

    @Override
    public ArrayList<Room> getData() {
        return playedPagingData.getData();
    }
}
