/*
 * Static pass-through that reads the chat screen foreground flags kept by MyApplication.
 */
package app.com.studentsandtutors.chat.utils;

import app.com.studentsandtutors.activity.MyApplication;

public class Utils {

    /**
     * True while a direct chat screen is in the foreground.
     */
    public static boolean isRunning() {
        return MyApplication.isRunning();
    }

    /**
     * True while a chat room screen is in the foreground.
     */
    public static boolean isChatRoomRunning() {
        return MyApplication.isChatRoomrunning();
    }
}
