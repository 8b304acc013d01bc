/*
 * Gson model for the add_chat_room acknowledgement. Any field missing from the JSON stays null, so
 * status must be checked for null before it is unboxed.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Ack of add_chat_room: the new room on success, an error text otherwise.
 */
public class AddChatroom_Response {

    /**
     * A Boolean rather than boolean, so a missing status is null, not false.
     */
    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("error")
    @Expose
    private String error;
    @SerializedName("room")
    @Expose
    private Room room;

    public Boolean getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public Room getRoom() {
        return room;
    }
}
