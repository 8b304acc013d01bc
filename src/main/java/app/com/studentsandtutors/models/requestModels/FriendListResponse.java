/*
 * Gson model for the friends list reply: the "data" array becomes FriendsData entries, and data
 * stays null when the reply has no such key.
 */
package app.com.studentsandtutors.models.requestModels;

import app.com.studentsandtutors.models.responseModels.FriendsData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Friends list response.
 */
public class FriendListResponse {

    @SerializedName("data")
    @Expose
    private List<FriendsData> data = null;

    public List<FriendsData> getData() {
        return data;
    }
}
