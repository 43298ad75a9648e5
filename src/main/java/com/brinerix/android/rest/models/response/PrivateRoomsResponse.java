/*
 * Reads only the "played" key as a page of rooms, without a visited list or Paging delegation.
 */
package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.Room;

public class PrivateRoomsResponse {

    @SerializedName("played")
    private PaginationResponse<Room> privateRoomPaginationResponse;

    public PaginationResponse<Room> getPrivateRoomPaginationResponse() {
        return privateRoomPaginationResponse;
    }
}
