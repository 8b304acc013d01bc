// Stand-in for the Gota runtime-permission library, which no registry serves: the app only
// implements its callback, Gota.OnRequestPermissionsBack, and asks for permissions itself.
package net.alhazmy13.gota;

import android.support.annotation.NonNull;

public class Gota {

    public interface OnRequestPermissionsBack {
        void onRequestBack(int requestId, @NonNull GotaResponse gotaResponse);
    }
}
