/*
 * Response for registration, password reset and logout, whose errors field is parsed into a
 * RegistrationRequest object.
 */
package app.com.studentsandtutors.models.responseModels;

import app.com.studentsandtutors.models.requestModels.RegistrationRequest;

public class BaseResponseModel {

    private RegistrationRequest errors;

    public RegistrationRequest getErrors() {
        return errors;
    }

    public void setErrors(RegistrationRequest errors) {
        this.errors = errors;
    }
}
