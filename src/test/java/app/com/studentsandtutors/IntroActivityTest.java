/*
 * Checks the launch intro. A timer moves a three-page pager along, and each page shows its own
 * picture and heading and sets its own status-bar colour. Afterwards the intro hands over to
 * login, or to chat home when a login token is stored. The skip label short-cuts the timer.
 * Stopping the activity holds the timer back until the activity resumes. Each test builds its own
 * activity and shares no state with the others.
 */
package app.com.studentsandtutors;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.studentsandtutors.activity.ChatHome_Activity;
import app.com.studentsandtutors.activity.IntroActivity;
import app.com.studentsandtutors.activity.LoginActivity;
import app.com.studentsandtutors.chat.services.SocketIOService;
import app.com.studentsandtutors.helper.AppPreferences;
import app.com.studentsandtutors.util.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void launcherShowsThreePagesThenHandsOverToLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher intent from the manifest, so this proves the intro is what the app
        // opens with.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());

        // Only create() runs at first, so the starting page can be recorded before the timer gets
        // a chance to move it. The rest of the lifecycle follows once that is done.
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class, launch).create();
        IntroActivity intro = controller.get();
        MyViewPager pager = intro.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // A TreeSet sorts and removes duplicates. The string "[0, 1, 2]" therefore means every
        // page was seen at least once, however many checks landed on each page.
        Set<Integer> pages = new TreeSet<>();
        pages.add(pager.getCurrentItem());
        controller.start().postCreate(null).resume().visible();

        // The condition records the current page on every check as well as testing for the
        // hand-over, so pages are collected while the test waits.
        StandIn.until("the hand-over", () -> {
            pages.add(pager.getCurrentItem());
            return shadowOf(intro).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals("[0, 1, 2]", pages.toString());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pagesShowTheirArtHeadingAndStatusBarColourAndSkipGoesToLogin() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        MyViewPager pager = intro.findViewById(R.id.view_pager);
        int[] images = {R.drawable.intro_first, R.drawable.intro_second, R.drawable.intro_third};
        int[] colours = {R.color.color_blue, R.color.color_green, R.color.color_prime};
        String[] headings = intro.getResources().getStringArray(R.array.headlist);
        // Walking from page 2 down to 0 makes each setCurrentItem a real change from the page
        // before it, starting with the jump from 0 to 2. Idling the main looper runs the posted
        // page-change work before the status-bar colour is read.
        for (int page = 2; page >= 0; page--) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Pages are found by their heading text, because the pager's children need not be in
            // page order.
            View shown = findPage(pager, headings[page]);
            assertNotNull("page " + page, shown);
            assertEquals(images[page], shadowOf(((ImageView) shown.findViewById(R.id.iv_info)).getDrawable())
                    .getCreatedFromResId());
            assertEquals(intro.getResources().getColor(colours[page]), intro.getWindow().getStatusBarColor());
        }
        intro.findViewById(R.id.tv_skip).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // No token is stored in this test, so skipping must not start the chat service.
        assertNull(shadowOf(intro.getApplication()).getNextStartedService());
    }

    @Test
    public void storedTokenLeadsToChatHomeBySkipAndByTimer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.logIn(context, "ravi@tutor.example", "tutor123");
        // The stored friends are cleared, so the non-null value awaited below can only come from
        // the intro fetching them again.
        AppPreferences.saveUserFriends(context, null);

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        StandIn.until("friends refreshed", () -> AppPreferences.getUserFriends(context) != null);
        assertTrue(AppPreferences.getUserFriends(context).contains("Meera"));
        assertEquals(SocketIOService.class.getName(),
                shadowOf(intro.getApplication()).getNextStartedService().getComponent().getClassName());
        intro.findViewById(R.id.tv_skip).performClick();
        assertEquals(ChatHome_Activity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // A second intro is left untouched, so its timer rather than skip has to hand over to chat
        // home.
        IntroActivity waiting = Robolectric.buildActivity(IntroActivity.class).setup().get();
        StandIn.until("timer hand-over", () -> shadowOf(waiting).peekNextStartedActivity() != null);
        assertEquals(ChatHome_Activity.class.getName(), shadowOf(waiting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheIntroStopsItsTimerUntilItIsBack() throws Exception {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = controller.get();
        // The activity is paused and stopped, then the test waits eight seconds of real time. No
        // activity may start during that wait.
        controller.pause().stop();
        long end = System.currentTimeMillis() + 8000;
        StandIn.until("the time the intro plays", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(intro).peekNextStartedActivity());
        // After restarting and resuming, the held timer must run again. With no token stored, it
        // hands over to login.
        controller.restart().resume();
        StandIn.until("the hand-over", () -> shadowOf(intro).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the pager child whose heading equals the text, or null when no child matches.
     * contentEquals compares a CharSequence with the shown text whatever type that text is.
     */
    private static View findPage(MyViewPager pager, String heading) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.tv_info_heading);
            if (text != null && heading.contentEquals(text.getText())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
