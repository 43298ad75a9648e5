/*
 * Event object that carries one Room, returned unchanged by getRoom.
 */
package com.brinerix.android.v2.utils.bus;

import com.brinerix.android.rest.models.Room;

public class EventShowRoom {
    private Room room;

    public EventShowRoom(Room room) {
        this.room = room;
    }

    public Room getRoom() {
        return room;
    }
}
