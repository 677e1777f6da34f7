package com.quadatix.android.gatasdkbase.util.game;

import android.app.Activity;

import com.quadatix.android.gatasdkbase.util.LogUtil;

/** Reads the game's facts once, from the game activity, so later events carry them. */
public class GameHelper {
    /**
     * The getters cache what they read, so events later skip the package manager.
     */
    public static void setup(Activity activity) {
        LogUtil.info("game " + activity.getPackageName() + " appId:" + GATAGameInfo.getAppId(activity)
                + " " + GATAGameInfo.getAppName(activity) + " " + GATAGameInfo.getAppVersion(activity));
    }
}
