/*
 * Follows a password reset across four screens for a freshly registered user. The forgot screen
 * sends a six-digit code for a known number and passes it to the code screen in the intent. The
 * code screen accepts only the latest code after a resend. The confirm screen checks that the two
 * entries match before changing the password and returning to login, where only the new password
 * works. Each screen is built from the intent the previous one started.
 */
package app.com.studentsandtutors;

import android.content.Intent;
import android.widget.EditText;

import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.activity.ConfirmPasswordActivity;
import app.com.studentsandtutors.activity.ForgotPassActivity;
import app.com.studentsandtutors.activity.LoginActivity;
import app.com.studentsandtutors.activity.OtpActivitiy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Test
    public void smsCodeThenNewPasswordReplacesTheOldOne() throws Exception {
        // Registers a new user, so the password change here cannot affect the seeded accounts
        // other tests log in with.
        String mobile = StandIn.register("Fresh", "student", "old123");

        ForgotPassActivity forgot = Robolectric.buildActivity(ForgotPassActivity.class).setup().get();
        EditText phone = forgot.findViewById(R.id.phone_et);
        forgot.findViewById(R.id.submit_tv).performClick();
        assertEquals(forgot.getString(R.string.please_enter_number), phone.getError().toString());
        // A number with no account is refused with a toast, and no code screen is started.
        phone.setText("1234567890");
        forgot.findViewById(R.id.submit_tv).performClick();
        StandIn.until("the gateway's refusal", () -> forgot.getString(R.string.some_thing_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(forgot).peekNextStartedActivity());
        phone.setText(mobile);
        forgot.findViewById(R.id.submit_tv).performClick();
        StandIn.until("the code screen", () -> shadowOf(forgot).peekNextStartedActivity() != null);
        Intent toOtp = shadowOf(forgot).getNextStartedActivity();
        assertEquals(OtpActivitiy.class.getName(), toOtp.getComponent().getClassName());
        String sent = toOtp.getStringExtra("bundle_data");
        // The code sent is handed to the code screen as six digits in the intent.
        assertTrue(sent.matches("\\d{6}"));

        OtpActivitiy otp = Robolectric.buildActivity(OtpActivitiy.class, toOtp).setup().get();
        EditText code = otp.findViewById(R.id.enter_otp);
        // A five-digit entry is rejected locally.
        code.setText("12345");
        otp.findViewById(R.id.submit).performClick();
        assertEquals(otp.getString(R.string.otp_not_correct), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record ensures the wait below can only pass on a toast shown after
        // the resend.
        ShadowToast.reset();
        otp.findViewById(R.id.resend_otp).performClick();
        StandIn.until("the new SMS", () -> otp.getString(R.string.otp_text).equals(ShadowToast.getTextOfLatestToast()));
        // mOtp holds the code the screen now expects. After the resend it replaces the first code,
        // which is then rejected.
        String resent = otp.mOtp;
        assertNotEquals(sent, resent);
        code.setText(sent);
        otp.findViewById(R.id.submit).performClick();
        assertEquals(otp.getString(R.string.otp_not_correct), ShadowToast.getTextOfLatestToast());
        code.setText(resent);
        otp.findViewById(R.id.submit).performClick();

        ConfirmPasswordActivity confirm = Robolectric.buildActivity(ConfirmPasswordActivity.class,
                shadowOf(otp).getNextStartedActivity()).setup().get();
        EditText first = confirm.findViewById(R.id.new_password);
        EditText second = confirm.findViewById(R.id.confirm_password);
        first.setText("new456");
        confirm.findViewById(R.id.confirm_submit).performClick();
        // An empty confirmation field is reported with the same toast as an empty password.
        assertEquals(confirm.getString(R.string.enter_pass), ShadowToast.getTextOfLatestToast());
        second.setText("new457");
        confirm.findViewById(R.id.confirm_submit).performClick();
        assertEquals(confirm.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        second.setText("new456");
        confirm.findViewById(R.id.confirm_submit).performClick();
        StandIn.until("back to login", () -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(confirm.getString(R.string.change_password), ShadowToast.getTextOfLatestToast());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(confirm).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.email_id)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText("old123");
        login.findViewById(R.id.login_bt).performClick();
        // The old password is now rejected by the server with 401.
        StandIn.until("the 401 toast", () -> "Unauthorized  user".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.password)).setText("new456");
        login.findViewById(R.id.login_bt).performClick();
        StandIn.until("chat home", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ChatHome_Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
