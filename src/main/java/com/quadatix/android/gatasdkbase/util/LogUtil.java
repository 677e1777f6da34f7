/*
 * Static wrappers over android.util.Log that write every message under one tag.
 */
package com.quadatix.android.gatasdkbase.util;

import android.app.Activity;
import android.util.Log;

/** Logging of the analytics SDK, under the tag "GATA". */
public class LogUtil {
    private static final String TAG = "GATA";

    public static void log(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Throwable e) {
        // Logs the throwable's text and its stack trace at error level.
        Log.e(TAG, String.valueOf(e), e);
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static String getActivityInfo(Activity activity) {
        // Puts the activity's class, task id and package on one line, to identify which activity a
        // log line came from.
        return "activity:" + activity.getClass().getName() + " task:" + activity.getTaskId()
                + " package:" + activity.getPackageName();
    }
}
