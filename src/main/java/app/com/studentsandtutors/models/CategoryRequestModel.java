/*
 * Has no fields or methods, so an instance of it carries no data.
 */
package app.com.studentsandtutors.models;

public class CategoryRequestModel {
}
