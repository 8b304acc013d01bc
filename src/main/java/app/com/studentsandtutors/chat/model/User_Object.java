/*
 * Gson model of a user, read in two shapes from the same class. A contact carries a last message
 * in the direct message form. A room member carries a nested ChatRoomUser instead. Either part
 * stays null when its JSON is absent. Only full_name, avatar and userType have setters, so other
 * values come only from Gson.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chat user: a contact in init/get_user, or a room member, which then also carries its
 * chat_room_user membership.
 */
public class User_Object {

    /**
     * An Integer id, null when absent; compare it with equals, not ==.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    /**
     * Kept apart from first and last name; nothing here joins the parts into full_name.
     */
    @SerializedName("middle_name")
    @Expose
    private String middle_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    /**
     * Has a setter, so callers can fill or override the display name without the name parts.
     */
    @SerializedName("full_name")
    @Expose
    private String full_name;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("user_type")
    @Expose
    private String userType;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * Uses MessageObject, the direct message form, not MessageObjectString.
     */
    @SerializedName("last_message")
    @Expose
    private MessageObject lastMessage;
    /**
     * Null when the JSON has no chat_room_user object.
     */
    @SerializedName("chat_room_user")
    @Expose
    private ChatRoomUser chatRoomUser;

    public Integer getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public MessageObject getLastMessage() {
        return lastMessage;
    }

    public ChatRoomUser getChatRoomUser() {
        return chatRoomUser;
    }

    /**
     * A member's place in one room; the flags are 0 or 1.
     */
    public static class ChatRoomUser {

        /**
         * Should match the outer id and the room it belongs to; nothing here checks that.
         */
        @SerializedName("user_id")
        @Expose
        private Integer userId;
        @SerializedName("chat_room_id")
        @Expose
        private Integer chatRoomId;
        /**
         * Integer flags, so a missing one is null and unboxing it with a comparison such as == 1
         * throws; getIsAdmin() != null && getIsAdmin() == 1 avoids that.
         */
        @SerializedName("is_admin")
        @Expose
        private Integer isAdmin;
        @SerializedName("is_approved")
        @Expose
        private Integer isApproved;
        @SerializedName("is_blocked")
        @Expose
        private Integer isBlocked;

        public Integer getUserId() {
            return userId;
        }

        public Integer getChatRoomId() {
            return chatRoomId;
        }

        public Integer getIsAdmin() {
            return isAdmin;
        }

        public Integer getIsApproved() {
            return isApproved;
        }

        public Integer getIsBlocked() {
            return isBlocked;
        }
    }
}
