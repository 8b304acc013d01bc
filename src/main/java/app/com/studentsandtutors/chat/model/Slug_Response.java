/*
 * Gson model of the get_detail acknowledgement; the room is null when the JSON has none.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ack of get_detail: the room found by its slug.
 */
public class Slug_Response {

    @SerializedName("room")
    @Expose
    private Room room;

    public Room getRoom() {
        return room;
    }
}
