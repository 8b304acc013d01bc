/*
 * Gson model shared by direct and room messages, also filled by hand through its setters when rows
 * are read from the database. Which fields mean anything depends on the source, as the class
 * comment says. The int ids default to 0, and that 0 in chat_room_id is what marks a direct
 * message, so the ints must not be turned into nullable fields without changing that test.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A direct or chat room message. Direct messages use from/to and leave chat_room_id at 0; room
 * messages use user_id and chat_room_id. id is the server id when parsed from the server and the
 * local row id when read from the database (serverId then holds the server id).
 */
public class MessageObjectString {

    @SerializedName("id")
    @Expose
    private Integer id;
    /**
     * Null for messages parsed straight from the server, where id already holds the server id.
     */
    @SerializedName("server_id")
    @Expose
    private Integer serverId;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * A plain int, so a room message, which has no from_user_id, reads 0 here.
     */
    @SerializedName("from_user_id")
    @Expose
    private int from;
    @SerializedName("to_user_id")
    @Expose
    private int to;
    /**
     * The sender of a room message. It stays 0 for direct messages.
     */
    @SerializedName("user_id")
    @Expose
    private int user_id;
    @SerializedName("chat_room_id")
    @Expose
    private int chat_room_id;
    /**
     * The sender's full user object when the JSON carries one. It has a getter but no setter, so
     * rows rebuilt from the database leave it null.
     */
    @SerializedName("from_user")
    @Expose
    private User_Object from_user;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Held as text, so comparing it with a MessageType needs the number's string form, for example
     * "2" for PICTURE.
     */
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Free-form text that the model does not interpret.
     */
    @SerializedName("extra_data")
    @Expose
    private String extraData;
    @SerializedName("sender_name")
    @Expose
    private String senderName;
    /**
     * Defaults to false when the JSON has no me field.
     */
    @SerializedName("me")
    @Expose
    private boolean me;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getServerId() {
        return serverId;
    }

    public void setServerId(Integer serverId) {
        this.serverId = serverId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getChat_room_id() {
        return chat_room_id;
    }

    public void setChat_room_id(int chat_room_id) {
        this.chat_room_id = chat_room_id;
    }

    public User_Object getFrom_user() {
        return from_user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }
}
