/*
 * Static form checks used by input screens; each one reports a failure to the user itself and
 * returns false.
 */
package app.com.studentsandtutors.chat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.Toast;

import app.com.studentsandtutors.R;

public class DataValidations {

    /**
     * A malformed email gets a field error on the given EditText and returns false.
     */
    public static boolean validateEmail(Context context, EditText editText) {
        // Trimmed first, so spaces around an address do not make it fail.
        String email = editText.getText().toString().trim();
        // An empty field fails here, before the pattern runs.
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        }
        // The error shows on the field itself; a later passing call does not clear it.
        editText.setError(context.getString(R.string.enter_valid_email_id));
        return false;
    }

    /**
     * Passwords that differ show a toast and return false.
     */
    public static boolean comparePassword(Context context, String password, String confirmPassword) {
        // password must not be null, because equals is called on it. If only confirmPassword is
        // null, the passwords count as different.
        if (password.equals(confirmPassword)) {
            return true;
        }
        // Only a toast, with no error set on a field.
        Toast.makeText(context, R.string.password_not_match, Toast.LENGTH_SHORT).show();
        return false;
    }
}
