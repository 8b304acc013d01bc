package app.com.studentsandtutors.interfaces;

/**
 * Callback for a message row action, given its tag and data.
 */
public interface ChatDeleteListener {

    void myOnClick(String tag,String data);
}
