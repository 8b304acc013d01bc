package app.com.studentsandtutors.interfaces;

public interface ChatRoomClickListener {
    /**
     * Receives both participant ids along with the clicked position.
     */
    void myOnClick(String senderId,String receiverId,int pos);
}
