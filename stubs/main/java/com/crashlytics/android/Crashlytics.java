// Stand-in for com.crashlytics.android.Crashlytics, the crash reporting service (not served by any
// registry), used by utilities/CLog. There is no reporting service here: the call is accepted.
package com.crashlytics.android;

public class Crashlytics {

    public static void logException(Throwable throwable) {
    }
}
