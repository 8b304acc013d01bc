/*
 * Keeps the logged-in user's JSON, the friends JSON and two notification switches in one private
 * SharedPreferences file, and turns server timestamps into the local strings the chat rows show.
 * Every getter and setter goes through getPreferences, so all of them share that one file. The
 * setters use apply, while logout wipes the whole file with commit. Date display is a chain:
 * formatDate converts a server timestamp to local "yyyy-MM-dd HH:mm:ss", whose time part is the
 * input setTime expects and whose date part is the input getDate expects.
 */
package app.com.studentsandtutors.helper;

import android.content.Context;
import android.content.SharedPreferences;

import app.com.studentsandtutors.R;
import app.com.studentsandtutors.chat.model.User_Object;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stored user details, friends and settings, plus the date and time formats the chat screens show.
 */
public class AppPreferences {

    /**
     * Keys for the values kept in the PREF_NAME file; logout removes all of them in one step.
     */
    private static final String PREF_NAME = "app_preferences";
    private static final String KEY_USER_DETAILS = "user_details";
    private static final String KEY_USER_FRIENDS = "user_friends";
    private static final String KEY_NOTIFICATION = "notification_on";
    private static final String KEY_SOUND = "sound_on";

    /**
     * Local format every stored message date uses.
     */
    private static final String LOCAL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Goes through the application context, so an Activity, Service or any other Context passed in
     * reaches the same file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory copy at once and writes to disk later, so a getter called right
     * after already sees the new value.
     */
    public static void saveUserDetails(Context context, String userDetails) {
        getPreferences(context).edit().putString(KEY_USER_DETAILS, userDetails).apply();
    }

    /**
     * The user's JSON, or null when nobody is logged in.
     */
    public static String getUserDetails(Context context) {
        return getPreferences(context).getString(KEY_USER_DETAILS, null);
    }

    public static void saveUserFriends(Context context, String userFriends) {
        getPreferences(context).edit().putString(KEY_USER_FRIENDS, userFriends).apply();
    }

    public static String getUserFriends(Context context) {
        return getPreferences(context).getString(KEY_USER_FRIENDS, null);
    }

    public static void setNotificationOn(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_NOTIFICATION, on).apply();
    }

    /**
     * Notifications are on until the profile switch turns them off.
     */
    public static boolean getNotifStatus(Context context) {
        return getPreferences(context).getBoolean(KEY_NOTIFICATION, true);
    }

    public static void setSoundOn(Context context, boolean on) {
        getPreferences(context).edit().putBoolean(KEY_SOUND, on).apply();
    }

    public static boolean getSoundStatus(Context context) {
        return getPreferences(context).getBoolean(KEY_SOUND, true);
    }

    /**
     * Clears every stored value.
     */
    public static void logout(Context context) {
        // commit writes the cleared file to disk before returning, unlike the apply calls in the
        // setters, so nothing of the old user is left when the caller goes on.
        getPreferences(context).edit().clear().commit();
    }

    /**
     * Turns a server timestamp such as "2018-05-12T10:20:30.000Z" into local "yyyy-MM-dd HH:mm:ss".
     * A value in no known server format is returned unchanged.
     */
    public static String formatDate(String serverDate) {
        if (serverDate == null) {
            return null;
        }
        // Order matters: the patterns with milliseconds and an offset are tried first, and "XXX"
        // also accepts a trailing "Z". A value with no offset matches one of the later patterns
        // and is read as UTC, because of the time zone set below.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
                in.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Non-lenient parsing rejects out-of-range fields such as hour 25 instead of
                // rolling them into the next day, so that pattern fails and the next one is tried.
                in.setLenient(false);
                Date date = in.parse(serverDate.trim());
                // The output format has no time zone set, so it uses the device's zone:
                // "10:20:30.000Z" read on a device at UTC+2 comes out as 12:20:30.
                return new SimpleDateFormat(LOCAL_FORMAT, Locale.US).format(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Reached only when all four patterns fail, so the caller gets back exactly what it passed
        // in.
        return serverDate;
    }

    /**
     * "HH:mm:ss" (surrounding spaces allowed) to "hh:mm AM"; anything else is returned unchanged.
     */
    public static String setTime(String time) {
        if (time == null) {
            return null;
        }
        try {
            // Locale.US keeps "AM" and "PM" in English whatever the device language; "14:05:00"
            // becomes "02:05 PM" and "00:30:00" becomes "12:30 AM".
            Date date = new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time.trim());
            return new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /**
     * "yyyy-MM-dd" to "Today", "Yesterday" or "dd MMM yyyy"; anything else is returned unchanged.
     */
    public static String getDate(Context context, String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date parsed;
        try {
            parsed = in.parse(date.trim());
        } catch (ParseException e) {
            return date;
        }
        Calendar day = Calendar.getInstance();
        // Today and yesterday are formatted with the same pattern as the input, so the match is by
        // calendar day in the device zone and ignores the time of day.
        String today = in.format(day.getTime());
        // Subtracting through Calendar crosses month and year boundaries, so on the first of a
        // month yesterday is the last day of the month before.
        day.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = in.format(day.getTime());
        String value = in.format(parsed);
        if (value.equals(today)) {
            return context.getString(R.string.date_today);
        } else if (value.equals(yesterday)) {
            return context.getString(R.string.date_yesterday);
        }
        // Every other date, past or future, uses the device locale, so the month abbreviation
        // follows the device language.
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(parsed);
    }

    /**
     * First, middle and last name joined with spaces; "" for a missing user.
     */
    public static String getContactName(User_Object user) {
        StringBuilder name = new StringBuilder();
        if (user == null) {
            return name.toString();
        }
        // Each part after the first is added with a leading space; the final trim removes it when
        // the first name is null, so a user with only the last name "X" gives " X" and then "X".
        if (user.getFirst_name() != null)
            name.append(user.getFirst_name());
        if (user.getMiddle_name() != null)
            name.append(" ").append(user.getMiddle_name());
        if (user.getLast_name() != null)
            name.append(" ").append(user.getLast_name());
        return name.toString().trim();
    }
}
