// Stand-in for the Crashlytics SDK, which no registry serves: a kit that Fabric.with accepts and
// that reports nothing, since crash reporting is a remote service.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
