/*
 * Gson model for one friend; user_id and every other served field is a String, and each one is
 * null when its key is missing.
 */
package app.com.studentsandtutors.models.responseModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A friend. checked is only the pick state of the add-people list and is not serialized.
 */
public class FriendsData {

    @SerializedName("user_id")
    @Expose
    private String user_id;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    @SerializedName("dp_url")
    @Expose
    private String dp_url;
    @SerializedName("user_type")
    @Expose
    private String user_type;

    /**
     * transient makes Gson skip the field in both directions, so checked is false after every
     * parse and is never written when a friends list is turned back into JSON.
     */
    private transient boolean checked;

    public String getUser_id() {
        return user_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getDp_url() {
        return dp_url;
    }

    public String getUser_type() {
        return user_type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
