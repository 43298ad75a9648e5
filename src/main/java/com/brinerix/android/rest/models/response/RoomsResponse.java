package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.Paging;
import com.brinerix.android.rest.models.Room;

import java.util.ArrayList;

/**
 * The public rooms of one currency in three groups: rooms run by bots, rooms opened by players
 * (the paged part) and rooms without capacity (game of the day or month). The Paging methods read
 * the players' page, like PrivateRoomResponse does with its "played" page.
 */
public class RoomsResponse implements Paging<Room> {
    @SerializedName("bot_rooms")
    @Expose
    private ArrayList<Room> botRooms = new ArrayList<>();

    @SerializedName("player_rooms")
    @Expose
    private PaginationResponse<Room> playerRooms = new PaginationResponse<>();

    @SerializedName("rooms_without_capacity")
    @Expose
    private ArrayList<Room> roomsWithoutCapacity = new ArrayList<>();

    public ArrayList<Room> getBotRooms() {
        return botRooms;
    }

    public PaginationResponse<Room> getPlayerRooms() {
        return playerRooms;
    }

    public ArrayList<Room> getRoomsWithoutCapacity() {
        return roomsWithoutCapacity;
    }

    @Override
    public Integer getTotal() {
        return playerRooms.getTotal();
    }

    @Override
    public Integer getPerPage() {
        return playerRooms.getPerPage();
    }

    @Override
    public Integer getCurrentPage() {
        return playerRooms.getCurrentPage();
    }

    @Override
    public Integer getLastPage() {
        return playerRooms.getLastPage();
    }

    @Override
    public String getNextPageUrl() {
        return playerRooms.getNextPageUrl();
    }

    @Override
    public String getPrevPageUrl() {
        return playerRooms.getPrevPageUrl();
    }

    @Override
    public Integer getFrom() {
        return playerRooms.getFrom();
    }

    @Override
    public Integer getTo() {
        return playerRooms.getTo();
    }

    @Override
    public ArrayList<Room> getData() {
        return playerRooms.getData();
    }
}
