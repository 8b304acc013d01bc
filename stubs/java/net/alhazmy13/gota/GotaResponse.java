// Stand-in for the Gota runtime-permission library, which no registry serves: the outcome of one
// permission request, as handed to Gota.OnRequestPermissionsBack.
package net.alhazmy13.gota;

import android.content.pm.PackageManager;

public class GotaResponse {

    private final int[] grantResults;

    GotaResponse(int[] grantResults) {
        this.grantResults = grantResults;
    }

    /**
     * False for an empty result, which a cancelled request gives.
     */
    public boolean isAllGranted() {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }
}
