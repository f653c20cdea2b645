// Stand-in for the crash reporting library, written from the app's call: nothing is reported.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    /**
     * Empty in this stub; the library installs its crash handler.
     */
    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
