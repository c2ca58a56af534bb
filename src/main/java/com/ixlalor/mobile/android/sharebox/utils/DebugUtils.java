/*
 * Records a throwable on Firebase Crashlytics as a non-fatal exception and also logs it locally as
 * a warning. Nothing is rethrown, so the caller carries on.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

public class DebugUtils {

    public static void crashOrLogOnCrashlytics(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
        ShareBoxLogger.w(DebugUtils.class, "Exception logged on Crashlytics", e);
    }

}
