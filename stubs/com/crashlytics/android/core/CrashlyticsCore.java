// Stand-in for Fabric's com.crashlytics.android.core.CrashlyticsCore kit (library not served):
// does nothing.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit<Void> {
    public static class Builder {
        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
