// Stand-in for the Fabric SDK, which no registry serves: the common type of the kits that
// Fabric.with accepts. Crash reporting is a remote service, so a kit here does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
