/*
 * Gson model sent as the registration body, with JSON keys that match the field names. Only email
 * and mobile have getters, and these are the two fields read back when the server replies with
 * field errors in this shape; the rest are only set and serialised. Fields left unset stay null,
 * and Gson's default leaves them out of the JSON. dob, gender and group are sent exactly as the
 * caller gives them, with no checks in this class.
 */
package app.com.studentsandtutors.models.requestModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registration body; the same shape carries the server's field errors (mobile, email).
 */
public class RegistrationRequest {

    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("group")
    @Expose
    private String group;

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
