/*
 * Gson model of a chat room, filled from server JSON or from the database. Missing fields stay
 * null, the list included. The getters return the stored objects themselves, so a change made to
 * getMemberList() also changes this room.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A chat room. user_id is the owner. owner_name, members_name_list and last_active are filled
 * locally from the database; member_list must be present whenever a room is stored.
 */
public class Room {

    /**
     * An Integer, so it is null when absent; setId also lets database code fill it in.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * The slug is what get_detail looks rooms up by. It has a getter but no setter.
     */
    @SerializedName("slug")
    @Expose
    private String slug;
    @SerializedName("avatar")
    @Expose
    private String avatar;
    @SerializedName("privacy")
    @Expose
    private String privacy;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("organization")
    @Expose
    private String organization;
    /**
     * The owner's user id; compare it with Integer.equals, because == on two Integers compares
     * references.
     */
    @SerializedName("user_id")
    @Expose
    private Integer userId;
    /**
     * Stays null unless the JSON or the database code supplies it, so callers that read it without
     * the store must check for null.
     */
    @SerializedName("member_list")
    @Expose
    private List<User_Object> memberList = null;
    /**
     * Uses the room form of a message, with user_id and chat_room_id.
     */
    @SerializedName("last_message")
    @Expose
    private MessageObjectString lastMessage;
    /**
     * Annotated like the server fields, so Gson reads and writes it too when it is present in the
     * JSON.
     */
    @SerializedName("owner_name")
    @Expose
    private String ownerName;
    /**
     * A single display string, not a list. Its format is set wherever the database fills it.
     */
    @SerializedName("members_name_list")
    @Expose
    private String membersNameList;
    /**
     * Kept as text and only set locally, as the class comment says.
     */
    @SerializedName("last_active")
    @Expose
    private String lastActive;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getLocation() {
        return location;
    }

    public String getOrganization() {
        return organization;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public List<User_Object> getMemberList() {
        return memberList;
    }

    public MessageObjectString getLastMessage() {
        return lastMessage;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getMembersNameList() {
        return membersNameList;
    }

    public void setMembersNameList(String membersNameList) {
        this.membersNameList = membersNameList;
    }

    public String getLastActive() {
        return lastActive;
    }

    public void setLastActive(String lastActive) {
        this.lastActive = lastActive;
    }
}
