/*
 * Drives RegistrationActivity through Robolectric against the server over real network calls. The
 * first test follows a new tutor from the login screen through the form, its gender dialog and
 * birthday picker, and back to LoginActivity with RESULT_OK and an alert. It then logs in by
 * mobile number and checks the chat home start, the stored user and friends, and the socket
 * service start. The second test clicks sign-up again and again to show that the form reports one
 * error at a time in a fixed order, then that a taken e-mail gets a toast. Server answers arrive
 * off the main thread, so both tests wait with StandIn.until.
 */
package app.com.studentsandtutors;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.activity.LoginActivity;
import app.com.studentsandtutors.activity.PrivacyPoliciesActivity;
import app.com.studentsandtutors.activity.RegistrationActivity;
import app.com.studentsandtutors.activity.TermsConditionsActivity;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.responseModels.Data;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    @Test
    public void newTutorRegistersBackToLoginAlertThenLogsInByMobile() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_button).performClick();
        // Taking the started intent removes it from the queue. The same intent builds the
        // registration screen here and is handed back with the result later, which lets
        // Robolectric match it to the request under which LoginActivity started registration.
        Intent open = shadowOf(login).getNextStartedActivity();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, open).setup().get();

        reg.findViewById(R.id.termsOfuse).performClick();
        // Each getNextStartedActivity call consumes one start, so the privacy check below sees
        // only the start its own click made.
        assertEquals(TermsConditionsActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
        reg.findViewById(R.id.privacyPolicy).performClick();
        assertEquals(PrivacyPoliciesActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        // A fresh number for each run, with an e-mail built from it, because the server keeps
        // users and refuses a taken e-mail, as the second test shows.
        String mobile = StandIn.freshMobile();
        ((EditText) reg.findViewById(R.id.first_name)).setText("Tara");
        ((EditText) reg.findViewById(R.id.last_name)).setText("New");
        ((EditText) reg.findViewById(R.id.email_id)).setText("tara" + mobile + "@tutor.example");
        ((EditText) reg.findViewById(R.id.mobile_number)).setText(mobile);
        ((EditText) reg.findViewById(R.id.password)).setText("tara123");
        reg.findViewById(R.id.drop_down_iv).performClick();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking position 1 picks the second listed gender, which the field must then show as
        // Female.
        genders.getListView().performItemClick(null, 1, 1);
        assertEquals("Female", ((EditText) reg.findViewById(R.id.gender)).getText().toString());
        reg.findViewById(R.id.birth_day).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: 11 is December, so the field below must read 1999-12-31.
        picker.updateDate(1999, 11, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the positive button posted to the main looper, so the birthday field is filled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1999-12-31", ((EditText) reg.findViewById(R.id.birthday)).getText().toString());
        // opened again, the picker still reaches today, not only the day picked
        reg.findViewById(R.id.birth_day).performClick();
        // The maximum date must lie within the last minute before now; a picker capped at the 1999
        // date picked before would fail this.
        assertTrue(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMaxDate() > System.currentTimeMillis() - 60000);
        // Closed without confirming, so the birthday stays as set.
        ShadowDialog.getLatestDialog().dismiss();
        // Picks the tutor group, which comes back after login as user type Tutor.
        reg.findViewById(R.id.tutor).performClick();
        reg.findViewById(R.id.sign_up).performClick();

        // Sign-up calls the server off the main thread, so the test polls until the activity
        // finishes itself, then checks that it set RESULT_OK.
        StandIn.until("registration done", reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Robolectric does not pass a result between activities built separately, so the test
        // delivers it to LoginActivity by hand; that is what makes the alert below appear.
        shadowOf(login).receiveResult(open, Activity.RESULT_OK, null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // android.R.id.message is the message view of a framework alert dialog.
        assertEquals("Please Visit", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.dismiss();

        ((EditText) login.findViewById(R.id.email_id)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText("tara123");
        login.findViewById(R.id.login_bt).performClick();
        // peek leaves the start queued, so the next line can still take it and check it.
        StandIn.until("chat home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ChatHome_Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The stored user is JSON, read back with Gson into Data.
        Data user = new Gson().fromJson(AppPreferences.getUserDetails(login), Data.class);
        assertEquals("Tutor", user.getUser_type());
        // A new user has no friends, stored as an empty JSON array.
        assertEquals("[]", AppPreferences.getUserFriends(login));
        // The service is started on the application, so its start is read from the application's
        // shadow, not the activity's.
        assertEquals(SocketIOService.class.getName(),
                shadowOf(login.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void validationChainRunsInOrderThenATakenEmailGetsThe400Toast() throws Exception {
        // Built without an intent, straight onto the empty form.
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        String required = reg.getString(R.string.required);
        String mobile = StandIn.freshMobile();
        // Each row holds a field id, the error that field must show when sign-up is clicked with
        // the fields as they stand, and the text typed next to get past that check. The e-mail
        // rows run as follows: empty gives required, tara@ gives the invalid e-mail error, and
        // then a valid address is accepted. Mobile 98765 is refused, and so are passwords abc12
        // and abcdefgh12345, before the next value is accepted.
        Object[][] steps = {
                {R.id.first_name, required, "Tara"},
                {R.id.last_name, required, "New"},
                {R.id.email_id, required, "tara@"},
                {R.id.email_id, reg.getString(R.string.enter_valid_email_id), "asha@student.example"},
                {R.id.mobile_number, required, "98765"},
                {R.id.mobile_number, reg.getString(R.string.please_enter_valid_number), mobile},
                {R.id.password, required, "abc12"},
                {R.id.password, reg.getString(R.string.pass_validation), "abcdefgh12345"},
                {R.id.password, reg.getString(R.string.pass_validation), "abc123"},
                {R.id.birthday, required, "2000-01-15"},
                {R.id.gender, required, "Male"},
        };
        for (Object[] step : steps) {
            EditText field = reg.findViewById((Integer) step[0]);
            reg.findViewById(R.id.sign_up).performClick();
            // A missing error compares as null, so a row whose field shows no error fails instead
            // of throwing. Every earlier field already holds an accepted value, so a match also
            // shows that the checks run in this order.
            assertEquals(step[1], field.getError() == null ? null : field.getError().toString());
            // Cleared so that a field checked again on its next row is not read with its old
            // error.
            field.setError(null);
            field.setText((String) step[2]);
        }
        // Validation alone opened no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        reg.findViewById(R.id.sign_up).performClick();
        StandIn.until("the 400 toast", () -> reg.getString(R.string.please_check).equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after the refusal.
        assertTrue(!reg.isFinishing());
    }
}
