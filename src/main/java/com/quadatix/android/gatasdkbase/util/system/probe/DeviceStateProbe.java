/*
 * Tracks the last known position as a "latitude,longitude" string, in one instance bound to the
 * application context. start does nothing unless the static canLocation flag is set, no listener
 * is registered yet, a LocationManager exists and fine or coarse location is granted. When it
 * proceeds, it seeds the value from the provider's last known fix and then asks for updates on the
 * main looper. stop removes the listener so start can register again. The location keeps its last
 * value after stop and is null until a fix arrives.
 */
package com.quadatix.android.gatasdkbase.util.system.probe;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quadatix.android.gatasdkbase.util.LogUtil;

/**
 * Follows the device's location ("latitude,longitude") while started, when canLocation is on and
 * the app holds a location permission.
 */
public class DeviceStateProbe {
    public static boolean canLocation = false;
    private static DeviceStateProbe instance;
    private final Context context;
    private volatile String location;
    private LocationListener listener;

    private DeviceStateProbe(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * they pass.
     */
    public static synchronized DeviceStateProbe getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceStateProbe(context);
        }
        return instance;
    }

    public synchronized void start() {
        if (!canLocation || listener != null) {
            return;
        }
        boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !(fine || coarse)) {
            return;
        }
        // Fine permission picks the GPS provider; coarse alone picks the network provider.
        String provider = fine ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            update(lm.getLastKnownLocation(provider));
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location loc) {
                    update(loc);
                }

                @Override
                public void onStatusChanged(String p, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String p) {
                }

                @Override
                public void onProviderDisabled(String p) {
                }
            };
            // Asks for updates at most every 60,000 ms with no minimum distance. The main looper
            // delivers the callbacks even when start runs on a thread without a looper.
            lm.requestLocationUpdates(provider, 60000, 0, listener, Looper.getMainLooper());
        } catch (Exception e) {
            // On any exception, such as a SecurityException or an unknown provider, listener is
            // reset to null so that a later start can try again.
            listener = null;
            LogUtil.log(e);
        }
    }

    private void update(Location loc) {
        // A null fix, which getLastKnownLocation may return, keeps the previous value.
        if (loc != null) {
            location = loc.getLatitude() + "," + loc.getLongitude();
        }
    }

    public synchronized void stop() {
        if (listener != null) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            lm.removeUpdates(listener);
            listener = null;
        }
    }

    public String getLocation() {
        return location;
    }
}
