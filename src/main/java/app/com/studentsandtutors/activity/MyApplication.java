/*
 * Application class that initializes Crashlytics through Fabric at start-up. It also keeps
 * process-wide static slots for the current activity and two running flags, which other code sets
 * and reads through the static accessors.
 */
package app.com.studentsandtutors.activity;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends MultiDexApplication {

    private static Activity mActivity;
    /**
     * Both flags stay false until a setter is called.
     */
    private static boolean isRunning = false;
    private static boolean chatRoomRunning = false;

    /**
     * Returns the application object cast to this class, so it works from any Context of this app.
     */
    public static MyApplication get(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
    }

    // called to save the reference of the currently visible activity
    public static void setRunningActivity(Activity activity) {
        MyApplication.mActivity = activity;
    }

    public static void setRunning(boolean b) {
        MyApplication.isRunning = b;
    }

    public static void setChatRoomRunning(boolean b) {
        MyApplication.chatRoomRunning = b;
    }

    public static Activity getRunningActivity() {
        return mActivity;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static boolean isChatRoomrunning() {
        return chatRoomRunning;
    }

}
