/*
 * Walks the app's start-up chain and captures each screen as an image. start resolves the launch
 * intent, builds and sets up each activity, and then polls the main looper until that activity
 * starts the next one. Along the way it captures a new image whenever a ViewPager on the screen
 * changes page. findPager locates the pager, and save draws the decor view into a bitmap. The
 * shots counter is shared across all screens so the files sort in the order they were taken.
 */
package app.com.studentsandtutors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (README: "Start the app"): opens the manifest's launcher
 * activity, follows each screen it hands over to until the login screen, and saves a PNG of
 * every screen and intro page it shows under target/screens/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int shots;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // One deadline bounds both loops, so a screen that never hands over, or a cycle of
        // screens, still ends the run.
        long end = System.currentTimeMillis() + 60000;
        while (intent != null && System.currentTimeMillis() < end) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            String name = activity.getClass().getSimpleName();
            System.out.println("Screen: " + name);
            int page = -1;
            // intent is cleared so the inner loop waits for this screen's own hand-over. If none
            // comes before the deadline, the outer loop ends as well.
            intent = null;
            // The login screen ends the walk: the inner loop skips it, intent stays null, and the
            // screen is captured below.
            while (intent == null && !name.equals("LoginActivity") && System.currentTimeMillis() < end) {
                // Idling runs whatever the screen posted, so page changes and hand-overs can
                // happen between polls. The sleep keeps the poll from spinning.
                shadowOf(Looper.getMainLooper()).idle();
                ViewPager pager = findPager(activity.getWindow().getDecorView());
                if (pager != null && pager.getCurrentItem() != page) {
                    page = pager.getCurrentItem();
                    save(activity, name + "-page" + page);
                }
                intent = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(50);
            }
            // Screens with a pager were already captured page by page; every other screen gets one
            // image here.
            if (name.equals("LoginActivity") || page < 0) {
                save(activity, name);
            }
        }
    }

    /**
     * Searches depth first and returns the first ViewPager found, or null when there is none.
     */
    private ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewPager pager = findPager(group.getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    private void save(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Pre-incrementing the counter with %02d gives names such as 01-Name.png and 02-Name.png,
        // so the files list in capture order. The folder is relative to the working directory.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
