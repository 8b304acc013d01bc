/*
 * Gson model of a direct message between two users. The numeric fields are Integer, so missing
 * values are null and need a check before unboxing.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A direct message as the server stores it; a contact's last_message has this shape.
 */
public class MessageObject {

    /**
     * The server id, null when absent.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("from_user_id")
    @Expose
    private Integer fromUserId;
    @SerializedName("to_user_id")
    @Expose
    private Integer toUserId;
    /**
     * Kept as the raw text from the JSON; nothing here parses it into a date.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The only setter, so the text can be replaced without touching the ids or the time.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getFromUserId() {
        return fromUserId;
    }

    public Integer getToUserId() {
        return toUserId;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
