/*
 * Between start and stop, listens to the battery-changed broadcast and stores the level as a
 * percent in a volatile field. getBattery can therefore read it from any thread without locking.
 * Calling start again while it is running does nothing. After stop, the last level is kept.
 */
package com.quadatix.android.gatasdkbase.util.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Follows the battery level (percent, -1 unknown) while started. */
public class DeviceMonitor {
    private static DeviceMonitor instance;
    private final Context context;
    private volatile int battery = -1;
    private BroadcastReceiver receiver;

    private DeviceMonitor(Context context) {
        // Uses the application context so the registration outlives activities and the singleton
        // never holds one.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceMonitor(context);
        }
        return instance;
    }

    public synchronized void start() {
        // A second start adds no second receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                update(intent);
            }
        };
        // registerReceiver returns the current sticky battery intent, so the level is set at once
        // instead of waiting for the next change.
        update(context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    private void update(Intent intent) {
        if (intent == null) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Percent of scale, truncated. For example, level 45 with scale 50 gives 90, and level 1
        // with scale 3 gives 33. A missing level or a scale of 0 or less gives -1, which also
        // avoids division by zero.
        battery = level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    public synchronized void stop() {
        if (receiver != null) {
            // Clearing the receiver lets a later start register again.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public int getBattery() {
        return battery;
    }
}
