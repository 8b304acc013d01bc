/*
 * Repeating timer on the main thread's Handler. start() schedules one Runnable, and each run calls
 * the listener and then posts itself again. stop() removes that Runnable, so a stopped timer has
 * nothing pending. Both methods can be called any number of times.
 */
package app.com.studentsandtutors.chat.services;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls the listener every INTERVAL milliseconds on the main thread, from start() until stop().
 */
public class HeartBeat {

    public interface HeartBeatListener {
        void onHeartBeat();
    }

    /**
     * 10 seconds between beats.
     */
    private static final long INTERVAL = 10000;

    private final HeartBeatListener mListener;
    /**
     * Bound to the main looper, so listener calls always run on the UI thread, whatever thread
     * calls start().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mBeat = new Runnable() {
        @Override
        public void run() {
            mListener.onHeartBeat();
            // It schedules itself again only after the listener returns, so a slow listener pushes
            // later beats back instead of piling them up.
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    public HeartBeat(HeartBeatListener listener) {
        mListener = listener;
    }

    public void start() {
        // Removing first means a second start() restarts the wait instead of running two chains at
        // once.
        mHandler.removeCallbacks(mBeat);
        // The first beat comes one full INTERVAL after start(), not right away.
        mHandler.postDelayed(mBeat, INTERVAL);
    }

    public void stop() {
        mHandler.removeCallbacks(mBeat);
    }
}
