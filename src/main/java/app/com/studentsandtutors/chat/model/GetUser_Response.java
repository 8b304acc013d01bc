/*
 * Gson model for a single-user lookup reply, holding the "status" flag and the "user" object.
 * Either stays null if its key is absent from the JSON.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetUser_Response {

    @SerializedName("status")
    @Expose
    private Boolean status;
    @SerializedName("user")
    @Expose
    private User_Object user;

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public User_Object getUser() {
        return user;
    }

    public void setUser(User_Object user) {
        this.user = user;
    }
}
