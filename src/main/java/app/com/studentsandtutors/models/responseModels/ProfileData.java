/*
 * Gson model of the profile reply, with getters over strings for the name, email, mobile, website
 * and avatar address, plus workplaces as a list of WorkPlaces and educations as an Educations
 * object. Any key missing from the reply leaves its field null. workplaces also starts out null,
 * so an absent key gives null rather than an empty list. Only keys named by @SerializedName are
 * read; any other keys in the reply are ignored.
 */
package app.com.studentsandtutors.models.responseModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's profile. workplaces and educations (with both of its lists) are read without null
 * checks.
 */
public class ProfileData {

    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobile")
    @Expose
    private String mobile;
    @SerializedName("website")
    @Expose
    private String website;
    @SerializedName("avatar_url")
    @Expose
    private String avatar_url;
    @SerializedName("workplaces")
    @Expose
    private List<WorkPlaces> workplaces = null;
    @SerializedName("educations")
    @Expose
    private Educations educations;

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getWebsite() {
        return website;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public List<WorkPlaces> getWorkplaces() {
        return workplaces;
    }

    public Educations getEducations() {
        return educations;
    }
}
