/*
 * Plain holder for one room member with no serialization annotations, filled through its setters.
 * All fields start as null or 0, so a member whose isAdmin is never set does not count as an
 * admin, and userType is kept as a free string.
 */
package app.com.studentsandtutors.models;

/**
 * A room member as read from the database for the room details list; isAdmin is 1 for an admin.
 */
public class Members {

    private String name;
    private String avatar;
    private int isAdmin;
    private String userType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
