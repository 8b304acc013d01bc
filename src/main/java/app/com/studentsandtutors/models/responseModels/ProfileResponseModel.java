/*
 * Gson wrapper whose "data" object becomes ProfileData; a reply without it leaves data null.
 */
package app.com.studentsandtutors.models.responseModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile response.
 */
public class ProfileResponseModel {

    @SerializedName("data")
    @Expose
    private ProfileData data;

    public ProfileData getData() {
        return data;
    }
}
