/*
 * A thread row of type 0 that only holds the text shown for its date separator; the date is null
 * until setDate is called.
 */
package app.com.studentsandtutors.models;

/**
 * Date separator row of a chat thread.
 */
public class DateItem extends ListItem {

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public int getType() {
        return 0;
    }
}
