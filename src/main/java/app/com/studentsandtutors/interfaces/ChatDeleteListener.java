package app.com.studentsandtutors.interfaces;

/**
 * Callback for a chat delete action, given room and user ids.
 */
public interface ChatDeleteListener {

    void myOnClick(String roomId,String userId);
}
