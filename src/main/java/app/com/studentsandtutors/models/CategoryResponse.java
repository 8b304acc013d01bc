/*
 * Gson model for the category list reply: the "data" array becomes a list of CategoryData, each
 * holding an id and a name. Fields have getters only, so their values come from parsing, and data
 * stays null when the reply has no such key.
 */
package app.com.studentsandtutors.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Chat room categories: each entry's id and name.
 */
public class CategoryResponse {

    @SerializedName("data")
    @Expose
    private List<CategoryData> data = null;

    public List<CategoryData> getData() {
        return data;
    }

    public static class CategoryData {

        @SerializedName("id")
        @Expose
        private Integer id;
        @SerializedName("name")
        @Expose
        private String name;

        /**
         * An Integer, so it is null when an entry comes without an id.
         */
        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
