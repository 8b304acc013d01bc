/*
 * Holds the boolean Gson reads from the JSON "status" field of a chat delete response.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the delete response.
 */
public class ChatDelete_Response {

    @SerializedName("status")
    @Expose
    private Boolean status;

    /**
     * Returns null when the JSON lacks "status", because the field is a boxed Boolean.
     */
    public Boolean getStatus() {
        return status;
    }
}
