// Stand-in for the Fabric SDK, which no registry serves: with() accepts the kits and starts
// nothing, since the crash reporting service behind it cannot be reached.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Unlike Fabric, returns no instance.
     */
    public static void with(Context context, Kit... kits) {
    }
}
