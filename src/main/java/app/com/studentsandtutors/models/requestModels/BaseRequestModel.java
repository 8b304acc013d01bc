/*
 * Request body for the friends-list call, with one error field that has only a getter.
 */
package app.com.studentsandtutors.models.requestModels;

public class BaseRequestModel {

    private RegistrationRequest error;

    public RegistrationRequest getError() {
        return error;
    }
}
