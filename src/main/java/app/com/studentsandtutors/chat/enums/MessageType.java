/*
 * Fixed numbers for the four message kinds, 1 to 4 in declaration order, read through getValue.
 */
package app.com.studentsandtutors.chat.enums;

/**
 * Message kinds. The number is what the messages tables keep, as text, in their type column.
 */
public enum MessageType {
    TEXT(1),
    PICTURE(2),
    VIDEO(3),
    DOC(4);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
