// Stand-in for the Crashlytics crash-reporting kit, which no registry serves: it reports nothing
// and only writes logged exceptions to the log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
