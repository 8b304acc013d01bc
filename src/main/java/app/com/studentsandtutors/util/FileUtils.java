/*
 * Builds names for new photo or video files in the app's own storage. makeMediaFile picks the
 * external folder, falls back to internal storage, makes sure the folder exists and adds a
 * timestamped name. It never creates the file itself; that is left to whoever writes it, such as
 * the camera app.
 */
package app.com.studentsandtutors.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * A new, not yet created file named by the current time: "IMG_<time>.jpg" in the app's external
     * Pictures folder, or "VID_<time>.mp4" in its Movies folder. Without external storage the
     * app's internal files folder is used. Returns null when the folder cannot be made.
     */
    public static File makeMediaFile(Context context, boolean isImage) {
        File dir = context.getExternalFilesDir(isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), isImage ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Millisecond precision keeps names apart for calls made within the same second, and
        // Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, isImage ? "IMG_" + time + ".jpg" : "VID_" + time + ".mp4");
    }
}
