/*
 * Gson model for the chat start-up reply: the lists of rooms and users plus the current user under
 * "me". The lists start as null and stay null when the JSON omits them, so callers must check
 * before iterating.
 */
package app.com.studentsandtutors.chat.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Init_Response {

    @SerializedName("rooms")
    @Expose
    private List<Room> rooms = null;
    @SerializedName("users")
    @Expose
    private List<User_Object> users = null;
    @SerializedName("me")
    @Expose
    private User_Object me;

    public List<Room> getRooms() {
        return rooms;
    }

    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
    }

    public List<User_Object> getUsers() {
        return users;
    }

    public void setUsers(List<User_Object> users) {
        this.users = users;
    }

    public User_Object getMe() {
        return me;
    }

    public void setMe(User_Object me) {
        this.me = me;
    }
}
