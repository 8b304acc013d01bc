/*
 * Checks login by email or mobile number. A seeded account logs in, its details are stored as
 * JSON, its friends are saved, and the chat service and chat home are started. The second test
 * walks the checks in the order the screen applies them: empty input, missing password, malformed
 * email, short number, and finally a wrong password that the server rejects with 401.
 */
package app.com.studentsandtutors;

import android.content.Intent;
import android.widget.EditText;

import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.activity.LoginActivity;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.responseModels.Data;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void seededUserLogsInAndReachesChatHomeWithFriendsStored() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_id)).setText("asha@student.example");
        ((EditText) login.findViewById(R.id.password)).setText("student123");
        login.findViewById(R.id.login_bt).performClick();

        ShadowActivity shadow = shadowOf(login);
        // Other activities may be started first, so the wait peeks without consuming and only
        // passes once chat home itself is queued.
        StandIn.until("chat home", () -> shadow.peekNextStartedActivity() != null
                && ChatHome_Activity.class.getName().equals(
                shadow.peekNextStartedActivity().getComponent().getClassName()));
        // User details are stored as Gson JSON of Data, so parsing them back shows the name and
        // the token came from the server.
        Data user = new Gson().fromJson(AppPreferences.getUserDetails(login), Data.class);
        assertEquals("Asha", user.getFirst_name());
        assertFalse(user.getToken().isEmpty());
        assertTrue(AppPreferences.getUserFriends(login).contains("Ravi"));
        Intent service = shadowOf(login.getApplication()).getNextStartedService();
        assertEquals(SocketIOService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void emptyOrMalformedInputAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText id = login.findViewById(R.id.email_id);
        EditText password = login.findViewById(R.id.password);

        // With both fields empty, the screen shows a toast rather than a field error.
        login.findViewById(R.id.login_bt).performClick();
        assertEquals(login.getString(R.string.enter_valid_details), ShadowToast.getTextOfLatestToast());
        // A malformed id with no password reports the password first. This shows the password
        // check runs before the email-format check.
        id.setText("asha@student");
        login.findViewById(R.id.login_bt).performClick();
        assertEquals(login.getString(R.string.enter_pass), password.getError().toString());
        password.setText("student123");
        login.findViewById(R.id.login_bt).performClick();
        assertEquals(login.getString(R.string.enter_valid_email_id), id.getError().toString());
        // An id made only of digits is treated as a mobile number, and five digits is too short.
        id.setText("98765");
        login.findViewById(R.id.login_bt).performClick();
        assertEquals(login.getString(R.string.please_enter_valid_number), ShadowToast.getTextOfLatestToast());
        assertNull(AppPreferences.getUserDetails(login));

        // A ten-digit number passes the local checks, so the wrong password reaches the server.
        // The awaited toast text has two spaces and must match exactly.
        id.setText("9876543210");
        password.setText("wrong123");
        login.findViewById(R.id.login_bt).performClick();
        StandIn.until("the 401 toast", () -> "Unauthorized  user".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login stores nothing and leaves the screen in place.
        assertNull(AppPreferences.getUserDetails(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
