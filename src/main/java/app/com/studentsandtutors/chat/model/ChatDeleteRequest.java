/*
 * Gson request body for deleting one message, a whole direct chat or a whole room's messages.
 * Callers fill it through setters; every annotated field, including localId and position, goes
 * into the JSON.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the delete request. chat_type stays "user" for direct chats, which never set it; rooms
 * set "chatroom". A null id means every message of the user or room. local_id and position only
 * serve the screen that built the request.
 */
public class ChatDeleteRequest {

    /**
     * The server id of one message; when null, the request covers the whole chat as described
     * above.
     */
    @SerializedName("id")
    @Expose
    private String id;
    /**
     * Starts as "user", so a request built without setChat_type is always a direct chat delete.
     */
    @SerializedName("chat_type")
    @Expose
    private String chat_type = "user";
    /**
     * Used for direct chats. Room deletes use chat_room_id instead.
     */
    @SerializedName("user_id")
    @Expose
    private String user_id;
    @SerializedName("chat_room_id")
    @Expose
    private String chat_room_id;
    /**
     * Has only a setter here; Gson still writes the field, and it stays null if never set.
     */
    @SerializedName("chat_date")
    @Expose
    private String chatDate;
    /**
     * An int, so it is sent as 0 when never set.
     */
    @SerializedName("local_id")
    @Expose
    private int localId;
    /**
     * An int, so it is sent as 0 when never set.
     */
    @SerializedName("position")
    @Expose
    private int position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getChat_room_id() {
        return chat_room_id;
    }

    public void setChat_room_id(String chat_room_id) {
        this.chat_room_id = chat_room_id;
    }

    public void setChatDate(String chatDate) {
        this.chatDate = chatDate;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
