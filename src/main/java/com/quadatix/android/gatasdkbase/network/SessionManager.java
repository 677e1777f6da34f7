package com.quadatix.android.gatasdkbase.network;

import android.content.Context;

import com.quadatix.android.gatasdkbase.util.game.GameConfig;

/**
 * A role's session: the time since role login, counted while the game is in the foreground.
 * start turns sessions on and counts; stop pauses counting; end (role logout) turns them off.
 */
public class SessionManager {
    private static SessionManager instance;
    private long startedAt = -1;
    private long total = 0;

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public synchronized void start(Context context) {
        GameConfig.getInstance().setSessionEnabled(true);
        // A repeated start keeps the first start time, so no stretch is counted twice.
        if (startedAt == -1) {
            startedAt = System.currentTimeMillis();
        }
    }

    public synchronized void stop() {
        if (startedAt != -1) {
            // Banks the running stretch: started at 1000 and stopped at 6000 adds 5000 ms.
            total += System.currentTimeMillis() - startedAt;
            startedAt = -1;
        }
    }

    public synchronized long getSessionTime() {
        // Banked time plus the stretch still running, if any.
        return total + (startedAt == -1 ? 0 : System.currentTimeMillis() - startedAt);
    }

    /** Ends the session: a new role login starts counting from 0. */
    public synchronized void end() {
        GameConfig.getInstance().setSessionEnabled(false);
        startedAt = -1;
        total = 0;
    }
}
