// Stand-in for the Gota runtime-permission library, which no registry serves: check() asks the
// activity for the permissions through a headless fragment, which receives the system's answer
// and hands it to the listener. Permissions already held are answered at once.
package net.alhazmy13.gota;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

public class Gota extends Fragment {

    public interface OnRequestPermissionsBack {
        void onRequestBack(int requestId, @NonNull GotaResponse gotaResponse);
    }

    private int requestId;
    private OnRequestPermissionsBack listener;

    public static void check(FragmentActivity activity, int requestId, OnRequestPermissionsBack listener, String... permissions) {
        int[] results = new int[permissions.length];
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
            allGranted &= results[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            listener.onRequestBack(requestId, new GotaResponse(results));
            return;
        }
        Gota fragment = new Gota();
        fragment.requestId = requestId;
        fragment.listener = listener;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "gota").commitNow();
        // Fragments may only use the lower 16 bits of a request code.
        fragment.requestPermissions(permissions, requestId & 0xffff);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (listener != null) {
            listener.onRequestBack(requestId, new GotaResponse(grantResults));
        }
    }
}
