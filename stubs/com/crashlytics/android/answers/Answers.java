// Stand-in for Fabric's com.crashlytics.android.answers.Answers kit (library not served): does nothing.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit<Boolean> {
}
