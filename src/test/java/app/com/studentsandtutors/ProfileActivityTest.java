/*
 * Exercises the profile screen's rows. Rows 1 to 5 show the user's details, and the first of them
 * expands on a click. Rows 6 and 7 are notification and sound switches saved at once to
 * preferences. Rows 8 and 9 open the privacy and terms screens, and row 10 logs out. Helpers open
 * the screen, fetch a row by adapter position, and check a legal screen's title, text and back
 * button. The log-out test also shows that logging out revokes the token on the server, deletes
 * the local database and stops the chat service, so a later launch goes to login.
 */
package app.com.studentsandtutors;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.studentsandtutors.activity.BaseActivity;
import app.com.studentsandtutors.activity.IntroActivity;
import app.com.studentsandtutors.activity.LoginActivity;
import app.com.studentsandtutors.activity.PrivacyPoliciesActivity;
import app.com.studentsandtutors.activity.ProfileActivity;
import app.com.studentsandtutors.activity.TermsConditionsActivity;
import app.com.studentsandtutors.chat.provider.DBHelper;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.models.responseModels.Data;
import app.com.studentsandtutors.network.ApiInterface;
import app.com.studentsandtutors.network.ServiceGenerator;
import app.com.studentsandtutors.util.SwitchButton;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The adapter is only set once the profile data has arrived. Waiting for it lets callers read
     * rows straight away.
     */
    private static ProfileActivity open() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView list = profile.findViewById(R.id.recycler_view);
        StandIn.until("the profile", () -> list.getAdapter() != null);
        return profile;
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so the list is
     * scrolled to the position and the test waits for the holder.
     */
    private static View row(ProfileActivity profile, int position) throws Exception {
        RecyclerView list = profile.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        StandIn.until("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Fails unless the intent targets the expected screen and that screen shows the expected title
     * and text. The body is read as the first child of the toolbar parent's second child. Clicking
     * each ImageButton in the toolbar reaches the up button, which must finish the screen.
     */
    private static void checkLegalScreen(Intent intent, Class<? extends BaseActivity> screen, int title, int text) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        BaseActivity legal = Robolectric.buildActivity(screen, intent).setup().get();
        Toolbar toolbar = legal.findViewById(R.id.toolbar);
        assertEquals(legal.getString(title), toolbar.getTitle().toString());
        ViewGroup scroll = (ViewGroup) ((ViewGroup) toolbar.getParent()).getChildAt(1);
        assertEquals(legal.getString(text), ((TextView) scroll.getChildAt(0)).getText().toString());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(legal.isFinishing());
    }

    @Test
    public void rowsShowTheProfileExpandKeepSwitchesAndOpenPrivacyAndTerms() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.logIn(context, "asha@student.example", "student123");
        ProfileActivity profile = open();
        // Expected texts for rows 1 to 5 in adapter order. Row 0 holds the picture.
        String[] values = {"asha@student.example", "9876543210", "City Library", "Green Valley High School", "asha.student.example"};
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], ((TextView) row(profile, i + 1).findViewById(R.id.info_text)).getText().toString());
        }
        // the round view gets the picture itself, not the placeholder of a cross-fade
        ImageView picture = row(profile, 0).findViewById(R.id.profile_pic);
        StandIn.until("the round picture", () -> picture.getDrawable() instanceof GlideDrawable);
        View email = row(profile, 1);
        // One click expands the email row and a second click collapses it again.
        email.performClick();
        assertEquals(View.VISIBLE, email.findViewById(R.id.info_text_l).getVisibility());
        email.performClick();
        assertEquals(View.GONE, email.findViewById(R.id.info_text_l).getVisibility());

        ((SwitchButton) row(profile, 6).findViewById(R.id.switch_button)).setChecked(false);
        assertFalse(AppPreferences.getNotifStatus(context));
        assertTrue(AppPreferences.getSoundStatus(context));
        profile.finish();
        profile = open();
        assertFalse(((SwitchButton) row(profile, 6).findViewById(R.id.switch_button)).isChecked());
        SwitchButton sound = row(profile, 7).findViewById(R.id.switch_button);
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        assertFalse(AppPreferences.getSoundStatus(context));

        row(profile, 8).performClick();
        checkLegalScreen(shadowOf(profile).getNextStartedActivity(), PrivacyPoliciesActivity.class, R.string.privacy, R.string.privacy_policy_text);
        row(profile, 9).performClick();
        checkLegalScreen(shadowOf(profile).getNextStartedActivity(), TermsConditionsActivity.class, R.string.terms_of_use, R.string.terms_conditions_text);

        // no workplace: the rows below Work stay in place
        StandIn.logIn(context, "meera@student.example", "meera123");
        profile = open();
        // This account has no workplace. Row 3 shows a placeholder, and the school stays in row 4
        // instead of moving up.
        assertEquals("------------------------------------------------", ((TextView) row(profile, 3).findViewById(R.id.info_text)).getText().toString());
        assertEquals("Riverside College of Arts", ((TextView) row(profile, 4).findViewById(R.id.info_text)).getText().toString());
    }

    @Test
    public void logOutRevokesTheTokenClearsTheUserAndDatabaseAndTheAppRestartsAtLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The friend logs in first so its token can send a message later. The new user logs in
        // last, so stored preferences belong to the user who logs out.
        Data friend = StandIn.logIn(context, StandIn.register("Friend", "tutor", "leave123"), "leave123");
        String mobile = StandIn.register("Fresh", "student", "leave123");
        Data me = StandIn.logIn(context, mobile, "leave123");
        String token = me.getToken();
        // Opening the database creates snt.db, so its absence later shows the log-out deleted it.
        new DBHelper(context).getWritableDatabase().close();
        assertTrue(context.getDatabasePath("snt.db").exists());
        ServiceController<SocketIOService> service = Robolectric.buildService(SocketIOService.class).create().startCommand(0, 1);
        // Waits until the service has set its response field before logging out.
        StandIn.until("init", () -> ReflectionHelpers.getField(service.get(), "response") != null);

        ProfileActivity profile = open();
        row(profile, 10).performClick();
        StandIn.until("logged out", () -> AppPreferences.getUserDetails(context) == null);
        assertTrue(profile.isFinishing());
        assertFalse(context.getDatabasePath("snt.db").exists());
        // The old token is now refused by the server with 401, which shows the log-out revoked it.
        assertEquals(401, ServiceGenerator.createRequestApi(ApiInterface.class, token).getProfileData().execute().code());

        // the chat service is stopped: a message to the logged-out user no longer reaches the database
        Intent stopped = shadowOf(profile.getApplication()).getNextStoppedService();
        assertEquals(SocketIOService.class.getName(), stopped.getComponent().getClassName());
        // Robolectric only records the stop request, so the controller is destroyed here to finish
        // the service.
        service.destroy();
        Socket socket = StandIn.socket("/chat", friend.getToken());
        StandIn.answer(socket, "send_user_message", new JSONObject().put("message", "Still there?").put("to_user_id", me.getUser_id()));
        // Gives the message time to arrive. The database must still be absent afterwards.
        Thread.sleep(500);
        socket.disconnect();
        assertFalse(context.getDatabasePath("snt.db").exists());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The token is gone, so a new launch starts no chat service, and skipping leads to login.
        assertNull(shadowOf(intro.getApplication()).getNextStartedService());
        intro.findViewById(R.id.tv_skip).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
