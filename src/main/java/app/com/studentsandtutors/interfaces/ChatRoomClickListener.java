package app.com.studentsandtutors.interfaces;

public interface ChatRoomClickListener {
    /**
     * Receives the tag and extra data along with the clicked position.
     */
    void myOnClick(String tag,String extraData,int position);
}
