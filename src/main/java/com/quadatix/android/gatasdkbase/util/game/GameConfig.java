package com.quadatix.android.gatasdkbase.util.game;

import com.quadatix.android.gatasdkbase.bean.GATAUserBean;

/** The current user and whether a session is on (from role login until role logout). */
public class GameConfig {
    private static GameConfig instance;
    /**
     * volatile so other threads see a newly set user without locking.
     */
    private volatile GATAUserBean user;
    private volatile boolean sessionEnabled;

    public static synchronized GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    public GATAUserBean getUser() {
        return user;
    }

    /** The current user, made empty when there is none yet. */
    public synchronized GATAUserBean requireUser() {
        if (user == null) {
            user = new GATAUserBean();
        }
        return user;
    }

    public boolean isSessionEnabled() {
        return sessionEnabled;
    }

    public void setSessionEnabled(boolean sessionEnabled) {
        this.sessionEnabled = sessionEnabled;
    }
}
