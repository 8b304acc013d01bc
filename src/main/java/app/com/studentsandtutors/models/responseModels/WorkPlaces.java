/*
 * Gson model for one workplace entry: the "workplace_data" object becomes WorkplaceData, which
 * holds the "company" string. Either level is null when its key is missing from the reply.
 */
package app.com.studentsandtutors.models.responseModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A profile workplace.
 */
public class WorkPlaces {

    @SerializedName("workplace_data")
    @Expose
    private WorkplaceData workplace_data;

    public WorkplaceData getWorkplace_data() {
        return workplace_data;
    }

    public static class WorkplaceData {

        @SerializedName("company")
        @Expose
        private String company;

        public String getCompany() {
            return company;
        }
    }
}
