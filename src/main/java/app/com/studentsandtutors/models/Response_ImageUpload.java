/*
 * Gson model for an upload reply. data is null when the key is missing and can be an empty list,
 * and in either case there is no first path.
 */
package app.com.studentsandtutors.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Upload response: data holds the stored file paths; the first one is sent as the message.
 */
public class Response_ImageUpload {

    @SerializedName("data")
    @Expose
    private List<String> data = null;

    public List<String> getData() {
        return data;
    }
}
