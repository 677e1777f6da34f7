package com.quadatix.android.gatasdkbase.util.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * The device's facts. The Android id is read only while isGetAndroidId is on, the other facts only
 * while isGetDevice is on; otherwise they are null and left out of the events.
 */
public class GATADevice {
    /**
     * Read on each call, so turning a switch off leaves those facts out of later events.
     */
    public static boolean isGetAndroidId = true;
    public static boolean isGetDevice = true;

    public static String getAndroidId(Context context) {
        if (!isGetAndroidId) {
            return null;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel() {
        return isGetDevice ? Build.MODEL : null;
    }

    public static String getBrand() {
        return isGetDevice ? Build.BRAND : null;
    }

    public static String getOsVersion() {
        // Release with the API level, for example "13 (33)".
        return isGetDevice ? Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" : null;
    }

    public static String getScreen(Context context) {
        if (!isGetDevice) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width by height in pixels, for example "1080x2400".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getLanguage() {
        // Locale.toString gives forms such as "en_US".
        return isGetDevice ? Locale.getDefault().toString() : null;
    }
}
