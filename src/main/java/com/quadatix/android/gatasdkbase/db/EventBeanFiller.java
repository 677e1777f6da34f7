/*
 * Each method sets one group of public facts on the given event and returns the same bean, so the
 * calls can be chained or used one at a time. Callers choose which groups an event carries.
 * FileSaver, for example, uses only the base and account groups. Where a source reports -1 for
 * "unknown", the method stores null instead, so the fact is left out of the stored JSON rather
 * than sent as -1.
 */
package com.quadatix.android.gatasdkbase.db;

import android.content.Context;

import com.quadatix.android.gatasdkbase.GATAAgent;
import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.bean.GATAUserBean;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;
import com.quadatix.android.gatasdkbase.util.game.GameConfig;
import com.quadatix.android.gatasdkbase.util.game.GameTimer;
import com.quadatix.android.gatasdkbase.util.system.DeviceMonitor;
import com.quadatix.android.gatasdkbase.util.system.GATADevice;
import com.quadatix.android.gatasdkbase.util.system.SystemInfoCollector;
import com.quadatix.android.gatasdkbase.util.system.probe.DeviceStateProbe;

/** Fills an event with the base, device, game, account and state facts. */
public class EventBeanFiller {

    public static GATAEventBean fillBaseInfo(Context context, GATAEventBean bean) {
        // Null when the manifest has no my_appId entry, and BaseBean.initBean then takes this
        // value as the sign key.
        bean.appId = GATAGameInfo.getAppId(context);
        bean.sdkVersion = GATAAgent.getVersionCode();
        // Stored as the enum constant's name, not as a display string.
        bean.country = GATAConstant.getCountry().name();
        bean.packageName = context.getPackageName();
        return bean;
    }

    public static GATAEventBean fillDeviceInfo(Context context, GATAEventBean bean) {
        bean.androidId = GATADevice.getAndroidId(context);
        bean.deviceModel = GATADevice.getModel();
        bean.deviceBrand = GATADevice.getBrand();
        bean.osVersion = GATADevice.getOsVersion();
        bean.screen = GATADevice.getScreen(context);
        bean.language = GATADevice.getLanguage();
        bean.totalMemory = SystemInfoCollector.getInstance().getTotalMemory();
        bean.availMemory = SystemInfoCollector.getInstance().getAvailMemory();
        return bean;
    }

    public static GATAEventBean fillGameInfo(Context context, GATAEventBean bean) {
        bean.appName = GATAGameInfo.getAppName(context);
        bean.appVersion = GATAGameInfo.getAppVersion(context);
        long initTime = GameTimer.getInstance().getInitTime();
        // GameTimer keeps -1 until the init time is set. For example, a fresh timer gives -1,
        // which is stored as null, while a set time of 1700000000000 is stored as that value.
        bean.initTime = initTime == -1 ? null : initTime;
        return bean;
    }

    /**
     * Reads the user with getUser, not requireUser, so this never creates a user. With none, the
     * account fields keep their current values, which are null on a new bean.
     */
    public static GATAEventBean fillAccount(Context context, GATAEventBean bean) {
        GATAUserBean user = GameConfig.getInstance().getUser();
        if (user != null) {
            bean.accountId = user.getAccountId();
            bean.serverId = user.getServerId();
            bean.level = user.getLevel();
            bean.gaeaId = user.getGaeaId();
        }
        return bean;
    }

    public static GATAEventBean fillState(Context context, GATAEventBean bean) {
        bean.netType = SystemInfoCollector.getInstance().getNetType();
        int battery = DeviceMonitor.getInstance(context).getBattery();
        // DeviceMonitor reports -1 when the level is unknown or monitoring never started, so that
        // case becomes null.
        bean.battery = battery == -1 ? null : battery;
        bean.location = DeviceStateProbe.getInstance(context).getLocation();
        return bean;
    }
}
