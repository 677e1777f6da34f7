/*
 * Each getter reads one fact from PackageManager on its first call and caches it in a static
 * field. The getters are synchronized on the class, so concurrent first calls do the lookup only
 * once. If a lookup fails or yields null, the field stays null and the next call tries again.
 */
package com.quadatix.android.gatasdkbase.util.game;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The game's facts: app id (manifest meta-data my_appId), package, name and version. */
public class GATAGameInfo {
    private static String appId;
    private static String appName;
    private static String appVersion;

    public static synchronized String getAppId(Context context) {
        if (appId == null) {
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                // Uses get rather than getString because a numeric manifest value is stored in the
                // bundle as a number. String.valueOf turns, for example, the integer 12345 into
                // "12345".
                if (meta != null && meta.get("my_appId") != null) {
                    appId = String.valueOf(meta.get("my_appId"));
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appId;
    }

    public static synchronized String getAppName(Context context) {
        if (appName == null) {
            ApplicationInfo info = context.getApplicationInfo();
            // loadLabel returns a CharSequence, and String.valueOf converts it to a String.
            appName = String.valueOf(info.loadLabel(context.getPackageManager()));
        }
        return appName;
    }

    public static synchronized String getAppVersion(Context context) {
        if (appVersion == null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // versionName is null when the manifest sets none, and in that case the next call
                // looks it up again.
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return appVersion;
    }
}
