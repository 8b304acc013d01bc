/*
 * Holds a numeric id and a category name, both final and set only by the constructor.
 */
package app.com.studentsandtutors.models;

public class Category {
    public final int id;
    public final String category;

    public Category(int id, String category) {
        this.id = id;
        this.category = category;
    }
}
