/*
 * Gson model of a member_left event. Both ids are plain ints, so a field missing from the JSON
 * reads as 0 and not as null.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the member_left event: who left which room.
 */
public class Member_Left {

    /**
     * 0 if the event JSON had no chat_room_id.
     */
    @SerializedName("chat_room_id")
    @Expose
    private int chat_room_id;
    @SerializedName("user_id")
    @Expose
    private int user_id;

    public int getChat_room_id() {
        return chat_room_id;
    }

    public int getUser_id() {
        return user_id;
    }
}
