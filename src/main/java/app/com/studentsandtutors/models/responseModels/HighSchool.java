/*
 * Gson model for one education entry that holds two optional InstituteData blocks, college_data
 * and school_data, which share one type with just a name. Whichever key the server leaves out
 * stays null, so the getter that returns non-null tells what kind of entry it is.
 */
package app.com.studentsandtutors.models.responseModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An education entry: college_data for a college, school_data for a high school.
 */
public class HighSchool {

    @SerializedName("college_data")
    @Expose
    private InstituteData college_data;
    @SerializedName("school_data")
    @Expose
    private InstituteData school_data;

    public InstituteData getCollege_data() {
        return college_data;
    }

    public InstituteData getSchool_data() {
        return school_data;
    }

    public static class InstituteData {

        @SerializedName("name")
        @Expose
        private String name;

        public String getName() {
            return name;
        }
    }
}
