/*
 * Body for the password reset call, with a mobile number and a new password. Gson writes the
 * fields under their underscore names, since no naming policy is set.
 */
package app.com.studentsandtutors.models.requestModels;

public class ChangePasswordRequest {

    private String mobile_no;

    private String new_password;

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getNew_password() {
        return new_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }
}
