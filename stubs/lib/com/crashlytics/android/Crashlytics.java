// Stand-in for Crashlytics (com.crashlytics.android) Crashlytics: lets the app's calls run; sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
}
