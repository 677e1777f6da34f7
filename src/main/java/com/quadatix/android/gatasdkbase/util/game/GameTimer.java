/*
 * A single, lazily created holder of two millisecond timestamps, each -1 until set.
 * EventBeanFiller turns an initTime of -1 into null.
 */
package com.quadatix.android.gatasdkbase.util.game;

/** When the SDK was initialised and when the game first started (-1 until then). */
public class GameTimer {
    private static GameTimer instance;
    /**
     * -1 marks a time that has not been set yet.
     */
    private long initTime = -1;
    private long startTime = -1;

    public static synchronized GameTimer getInstance() {
        if (instance == null) {
            instance = new GameTimer();
        }
        return instance;
    }

    public long getInitTime() {
        return initTime;
    }

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
