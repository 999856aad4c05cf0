// Stand-in for Fabric's com.crashlytics.android.beta.Beta kit (library not served): does nothing.
package com.crashlytics.android.beta;

import io.fabric.sdk.android.Kit;

public class Beta extends Kit<Boolean> {
}
