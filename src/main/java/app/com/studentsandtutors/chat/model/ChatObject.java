/*
 * Gson model for one row of the chat lists, built either by Gson or by the full constructor. A row
 * is a room when getRoom() is non-null and a contact otherwise. The whole object is turned into
 * JSON to pass it between screens, so every annotated field, auth_token included, travels with it.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A row of the recent chats or search lists: a contact with its last message, or, when room is
 * set, a chat room. Passed to the chat screen as JSON under chat_data.
 */
public class ChatObject {

    /**
     * Kept apart from user_id and has no getter here; it is set only by the constructor or by
     * Gson.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("user_id")
    @Expose
    private int user_id;
    @SerializedName("user_name")
    @Expose
    private String userName;
    @SerializedName("user_avatar")
    @Expose
    private String userAvatar;
    /**
     * Set by the constructor or by Gson and written back out when the row is turned into JSON;
     * there is no getter.
     */
    @SerializedName("auth_token")
    @Expose
    private String authToken;
    @SerializedName("user_last_message")
    @Expose
    private String userLastMessage;
    /**
     * A string, while the message kinds in MessageType are numbers, so a comparison needs the
     * number's text form, for example "1" for TEXT.
     */
    @SerializedName("last_message_type")
    @Expose
    private String lastMessageType;
    @SerializedName("user_last_message_date")
    @Expose
    private String userLastMessageDate;
    @SerializedName("user_type")
    @Expose
    private String userType;
    /**
     * Null for contact rows. Neither constructor sets it; only setRoom or Gson does.
     */
    @SerializedName("room")
    @Expose
    private Room room;
    /**
     * Write-only here; it defaults to 0 when not set.
     */
    @SerializedName("is_chat")
    @Expose
    private int isChat;

    /**
     * Gson builds rows through this constructor and then fills the fields directly.
     */
    public ChatObject() {
    }

    /**
     * Fills every contact field but leaves room null and isChat at 0, so a row built here always
     * counts as a contact.
     */
    public ChatObject(int id, int user_id, String userName, String userAvatar, String authToken,
                      String userLastMessage, String lastMessageType, String userLastMessageDate,
                      String userType) {
        this.id = id;
        this.user_id = user_id;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.authToken = authToken;
        this.userLastMessage = userLastMessage;
        this.lastMessageType = lastMessageType;
        this.userLastMessageDate = userLastMessageDate;
        this.userType = userType;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserLastMessage() {
        return userLastMessage;
    }

    public void setUserLastMessage(String userLastMessage) {
        this.userLastMessage = userLastMessage;
    }

    public String getUserLastMessageDate() {
        return userLastMessageDate;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public void setIsChat(int isChat) {
        this.isChat = isChat;
    }
}
