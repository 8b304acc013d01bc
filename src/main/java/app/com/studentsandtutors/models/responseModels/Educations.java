/*
 * Two lists of HighSchool entries, one for colleges and one for high schools. Getters return the
 * stored list itself and setters replace it, so either list is null until it is set or parsed.
 */
package app.com.studentsandtutors.models.responseModels;

import java.util.ArrayList;

public class Educations {

    private ArrayList<HighSchool> colleges;

    private ArrayList<HighSchool> high_schools;

    public ArrayList<HighSchool> getColleges() {
        return colleges;
    }

    public void setColleges(ArrayList<HighSchool> colleges) {
        this.colleges = colleges;
    }

    public ArrayList<HighSchool> getHigh_schools() {
        return high_schools;
    }

    public void setHigh_schools(ArrayList<HighSchool> high_schools) {
        this.high_schools = high_schools;
    }
}
