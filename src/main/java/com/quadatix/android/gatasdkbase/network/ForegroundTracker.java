package com.quadatix.android.gatasdkbase.network;

import android.content.Context;

import com.quadatix.android.gatasdkbase.util.LogUtil;

/** When the game came to the foreground and went to the background. */
public class ForegroundTracker {
    private static ForegroundTracker instance;
    /**
     * -1 until the first mark.
     */
    private long foregroundAt = -1;
    private long backgroundAt = -1;

    public static synchronized ForegroundTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundTracker();
        }
        return instance;
    }

    public synchronized void markForeground() {
        foregroundAt = System.currentTimeMillis();
    }

    public synchronized void markBackground(Context context) {
        backgroundAt = System.currentTimeMillis();
        LogUtil.info("background after " + getForegroundTime() + "ms in foreground");
    }

    /** Time of the current stay in the foreground, or of the last one once in the background; 0 before any. */
    public synchronized long getForegroundTime() {
        if (foregroundAt == -1) {
            return 0;
        }
        // A background mark at or after the foreground mark means the stay ended. Foreground at
        // 1000 and background at 4000 give 3000 ms.
        return (backgroundAt >= foregroundAt ? backgroundAt : System.currentTimeMillis()) - foregroundAt;
    }
}
