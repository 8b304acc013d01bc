/*
 * Gson wrapper whose "data" object becomes the Data user block; data is null when the reply lacks
 * it.
 */
package app.com.studentsandtutors.models.responseModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token response.
 */
public class LoginResponse {

    @SerializedName("data")
    @Expose
    private Data data;

    public Data getData() {
        return data;
    }
}
