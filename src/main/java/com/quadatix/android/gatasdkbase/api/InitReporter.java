/*
 * Reports one APP_LIST event whose appList is the comma-joined names of the installed packages;
 * nothing is sent while GATADevice.isGetDevice is false.
 */
package com.quadatix.android.gatasdkbase.api;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.util.system.GATADevice;

/** The init report: the device facts and the installed apps' packages, only while isGetDevice. */
public class InitReporter extends BaseApi {
    public void report(Activity activity) {
        if (!GATADevice.isGetDevice) {
            return;
        }
        StringBuilder apps = new StringBuilder();
        for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
            // The comma goes only before the second and later names, e.g. "a.b,c.d".
            apps.append(apps.length() == 0 ? "" : ",").append(info.packageName);
        }
        GATAEventBean bean = newEvent(activity, APP_LIST);
        bean.appList = apps.toString();
        report(activity, bean);
    }
}
