/*
 * A single, lazily created holder of upload and ping settings that every caller shares through
 * getInstance. A change made through a setter is seen by all later readers. Times are in
 * milliseconds. A new instance starts with these defaults: batches of 20, uploads every 30
 * seconds, pings every five minutes, and a 3 second ping timeout.
 */
package com.quadatix.android.gatasdkbase.bean;

import java.util.ArrayList;

/** Upload and ping settings (times in milliseconds). */
public class ConfigBean {
    private static ConfigBean instance;
    private int postLimit = 20;
    /**
     * 30000 ms, that is 30 seconds.
     */
    private long uploadAllInterval = 30000;
    /** -1 turns pinging off. */
    private long netPingInterval = 300000;
    private int netPingTimeout = 3000;
    /**
     * Starts empty, so no data type is listed until a caller adds one.
     */
    private ArrayList<Integer> blockDataType = new ArrayList<>();

    /**
     * Synchronized, so two threads calling this for the first time at once cannot create two
     * instances.
     */
    public static synchronized ConfigBean getInstance() {
        if (instance == null) {
            instance = new ConfigBean();
        }
        return instance;
    }

    public int getPostLimit() {
        return postLimit;
    }

    public void setPostLimit(int postLimit) {
        this.postLimit = postLimit;
    }

    public long getUploadAllInterval() {
        return uploadAllInterval;
    }

    public void setUploadAllInterval(long uploadAllInterval) {
        this.uploadAllInterval = uploadAllInterval;
    }

    public long getNetPingInterval() {
        return netPingInterval;
    }

    public int getNetPingTimeout() {
        return netPingTimeout;
    }

    public void setNetPingTimeout(int netPingTimeout) {
        this.netPingTimeout = netPingTimeout;
    }

    /**
     * Returns the list itself, not a copy, so adding to the result changes the setting for every
     * reader.
     */
    public ArrayList<Integer> getBlockDataType() {
        return blockDataType;
    }
}
