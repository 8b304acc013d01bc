package app.com.studentsandtutors;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.com.studentsandtutors.activity.IntroActivity;
import app.com.studentsandtutors.activity.LoginActivity;
import app.com.studentsandtutors.util.MyViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void launcherShowsThreePagesThenHandsOverToLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(IntroActivity.class.getName(), launch.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        MyViewPager pager = intro.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        Set<Integer> pages = new TreeSet<>();
        Intent next = null;
        long end = System.currentTimeMillis() + 15000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            pages.add(pager.getCurrentItem());
            next = shadowOf(intro).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull("the intro never handed over", next);
        assertEquals("[0, 1, 2]", pages.toString());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
