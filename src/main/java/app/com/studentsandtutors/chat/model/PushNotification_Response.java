/*
 * Gson model of a push_notification event, made of an outer data object and the nested PushData.
 * Callers go through getData() to reach the type and, when there is one, the room.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Payload of the push_notification event, e.g. type "added_you_to_chatroom" with the room.
 */
public class PushNotification_Response {

    /**
     * Null when the event has no data object, so getData() needs a check before getType().
     */
    @SerializedName("data")
    @Expose
    private PushData data;

    public PushData getData() {
        return data;
    }

    /**
     * Static, so Gson can build it without an instance of the outer class.
     */
    public static class PushData {

        @SerializedName("type")
        @Expose
        private String type;
        /**
         * Null for any event type whose JSON has no room.
         */
        @SerializedName("room")
        @Expose
        private Room room;

        public String getType() {
            return type;
        }

        public Room getRoom() {
            return room;
        }
    }
}
