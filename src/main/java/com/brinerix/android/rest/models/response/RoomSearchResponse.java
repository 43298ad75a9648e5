package com.brinerix.android.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brinerix.android.rest.models.Room;

/**
 * Room found by its share-link hash; the room is null when nothing matched.
 */
public class RoomSearchResponse {
    @SerializedName("room")
    @Expose
    private Room room;

    public Room getRoom() {
        return room;
    }
}
