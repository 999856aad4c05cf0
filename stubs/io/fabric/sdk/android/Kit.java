// Stand-in for Fabric's io.fabric.sdk.android.Kit (library not served).
package io.fabric.sdk.android;

public abstract class Kit<Result> {
}
