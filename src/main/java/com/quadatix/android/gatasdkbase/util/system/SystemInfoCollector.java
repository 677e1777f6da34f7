/*
 * Keeps one shared snapshot of the active network type and of total and available memory. start
 * registers a connectivity broadcast receiver and collects once. Each later connectivity broadcast
 * collects again. start and stop are synchronized and keyed on receiver, so a second start does
 * nothing until stop unregisters it. The getters read the three volatile fields without locking
 * and return null before the first collect.
 */
package com.quadatix.android.gatasdkbase.util.system;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Follows the network type (WIFI, MOBILE, OTHER or NONE) and samples the memory (in MB) while started. */
public class SystemInfoCollector {
    private static SystemInfoCollector instance;
    private Context context;
    private BroadcastReceiver receiver;
    private volatile String netType;
    private volatile String totalMemory;
    private volatile String availMemory;

    /**
     * Creates the instance on first use; the class lock makes racing first calls share one object.
     */
    public static synchronized SystemInfoCollector getInstance() {
        if (instance == null) {
            instance = new SystemInfoCollector();
        }
        return instance;
    }

    public synchronized void start(Context ctx) {
        if (receiver != null) {
            return;
        }
        // Keeps the application context rather than the caller's, so the registered receiver does
        // not hold an Activity; collect relies on context being set here first.
        context = ctx.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                collect();
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Fills the fields at once instead of waiting for the first broadcast.
        collect();
    }

    /**
     * Runs on the main thread from onReceive and on the caller's thread from start. Each field is
     * written separately, so a reader may briefly see a new network type with old memory values.
     */
    private void collect() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives "NONE".
        if (info == null || !info.isConnected()) {
            netType = "NONE";
        } else {
            netType = info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                    : info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "OTHER";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Shifting right by 20 divides bytes by 1,048,576 and drops the remainder:
            // 3,221,225,472 bytes gives "3072".
            totalMemory = String.valueOf(mi.totalMem >> 20);
            availMemory = String.valueOf(mi.availMem >> 20);
        }
    }

    public synchronized void stop() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public String getNetType() {
        return netType;
    }

    public String getTotalMemory() {
        return totalMemory;
    }

    public String getAvailMemory() {
        return availMemory;
    }
}
