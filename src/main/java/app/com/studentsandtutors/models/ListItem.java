/*
 * Base for the chat thread rows; getType tells the row kinds apart without instanceof checks.
 */
package app.com.studentsandtutors.models;

/**
 * A row of a chat thread: 0 is a date separator, 1 a message and 2 the room header.
 */
public abstract class ListItem {

    public abstract int getType();
}
