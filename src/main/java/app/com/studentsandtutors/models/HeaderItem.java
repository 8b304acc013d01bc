/*
 * A thread row of type 2 that carries the Room shown at the top of a room chat; room is null until
 * setRoom is called.
 */
package app.com.studentsandtutors.models;

import app.com.studentsandtutors.chat.model.Room;

/**
 * Room header row, the first row of a room chat.
 */
public class HeaderItem extends ListItem {

    private Room room;

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    @Override
    public int getType() {
        return 2;
    }
}
