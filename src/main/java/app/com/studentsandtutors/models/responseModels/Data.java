/*
 * Gson model of the user block inside the token response. It has getters and no setters, so its
 * values come only from parsing and stay fixed afterwards. Every field is a String, user_id
 * included, so the id is not numeric here. A key missing from the reply leaves its field null, and
 * that includes either token.
 */
package app.com.studentsandtutors.models.responseModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user from the token response, stored as JSON in preferences. token authorises
 * REST calls, global_token the chat socket and multipart calls.
 */
public class Data {

    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("global_token")
    @Expose
    private String global_token;
    @SerializedName("user_id")
    @Expose
    private String user_id;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("middle_name")
    @Expose
    private String middle_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    @SerializedName("user_type")
    @Expose
    private String user_type;
    @SerializedName("dp_url")
    @Expose
    private String dp_url;

    public String getToken() {
        return token;
    }

    public String getGlobal_token() {
        return global_token;
    }

    public String getUser_id() {
        return user_id;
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

    public String getUser_type() {
        return user_type;
    }

    public String getDp_url() {
        return dp_url;
    }
}
