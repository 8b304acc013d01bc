/*
 * Gson model sent as the token request body under the JSON keys "username" and "password". It has
 * setters only, since Gson reads the fields directly; a field left unset is null, and Gson's
 * default leaves it out of the JSON.
 */
package app.com.studentsandtutors.models.requestModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token request body; username is an email or a phone number.
 */
public class LoginRequestModel {

    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("password")
    @Expose
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
