package com.quadatix.android.gatasdkbase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quadatix.android.gatasdkbase.api.LoginApi;
import com.quadatix.android.gatasdkbase.api.RoleApi;
import com.quadatix.android.gatasdkbase.network.ForegroundTracker;
import com.quadatix.android.gatasdkbase.network.PingManager;
import com.quadatix.android.gatasdkbase.network.SessionManager;
import com.quadatix.android.gatasdkbase.network.UploadManager;
import com.quadatix.android.gatasdkbase.util.LogUtil;
import com.quadatix.android.gatasdkbase.util.PrefUtil;
import com.quadatix.android.gatasdkbase.util.game.GameConfig;
import com.quadatix.android.gatasdkbase.util.game.GameTimer;
import com.quadatix.android.gatasdkbase.util.system.DeviceMonitor;
import com.quadatix.android.gatasdkbase.util.system.SystemInfoCollector;
import com.quadatix.android.gatasdkbase.util.system.probe.DeviceStateProbe;

/**
 * Turns the lifecycle of the one Activity given to initGATA into SDK work. Start sends the active
 * report and, the first time, a login. Resume restarts upload, ping, system info and, if enabled,
 * the session, and pause stops them. Stop marks the app as background and reports it. Destroy logs
 * out, clears the saved account, stops the device monitors and unregisters. Each callback compares
 * by identity with the stored Activity, so the app's other Activities are ignored. Each step first
 * calls whetherInit, which throws if the SDK is not set up or has no app id.
 */
public class GATALifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Held until that Activity is destroyed. It is also the Context handed to the api and manager
     * calls.
     */
    private Activity activity;

    public GATALifecycleCallbacks(Activity activity) {
        this.activity = activity;
    }

    private void onForegroundStart() {
        // 上报活跃（包括登录）
        GATAAgent.whetherInit();
        ForegroundTracker.getInstance().markForeground();
        // The active report is sent on every start and sits outside the try below.
        new RoleApi().reportStart(activity); // 调用活跃上报
        // The start time is set before the login report, so a later start skips login even if this
        // report throws.
        if (GameTimer.getInstance().getStartTime() == -1) { // 尚未记录开始时间
            GameTimer.getInstance().setStartTime(System.currentTimeMillis());
            try {
                new LoginApi().reportLogin(activity); // 调用登录上报
            } catch (Exception e) {
                LogUtil.log(e);
            }
        }
    }

    private void onForegroundResume() {
        // 本地数据上报、心跳、会话
        GATAAgent.whetherInit();
        try {
            UploadManager.getInstance().resumeUpload();
            UploadManager.getInstance().startUpload(activity);
            PingManager.getInstance().startPing(activity);
            // Only starting is gated by the config; pause stops the session regardless.
            if (GameConfig.getInstance().isSessionEnabled()) {
                SessionManager.getInstance().start(activity);
            }
            SystemInfoCollector.getInstance().start(activity.getApplicationContext());
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    private void onForegroundPause() {
        GATAAgent.whetherInit();
        // The stops run in order. An exception from one skips those after it and is only logged.
        try {
            UploadManager.getInstance().stopUpload();
            PingManager.getInstance().stopPing();
            SessionManager.getInstance().stop();
            SystemInfoCollector.getInstance().stop();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    private void onForegroundStop() {
        GATAAgent.whetherInit();
        ForegroundTracker.getInstance().markBackground(activity);
        new RoleApi().reportStop(activity);
    }

    private void onActivityExit() {
        GATAAgent.whetherInit();
        // Logout is reported before the saved account is cleared, and roleLogout logs its own
        // failures.
        GATAAgent.roleLogout();
        // 清空保存过的帐号信息
        PrefUtil.clearAccount(activity, null, null, null);
        try {
            DeviceMonitor.getInstance(activity).stop();
            // The probe may already have been stopped by roleCreate or roleLogin in GATAAgent.
            DeviceStateProbe.getInstance(activity).stop();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (this.activity == activity) {
            LogUtil.log("onActivityCreated");
        }
    }

    /**
     * 当前Activity退出后，GaeaLogout
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            LogUtil.log("onActivityDestroyed");
            onActivityExit();
            // Nothing more comes from this Activity, so the callbacks let it go.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * 当前Activity暂停，停止上报、心跳和会话
     */
    @Override
    public void onActivityPaused(Activity activity) {
        if (this.activity == activity) {
            LogUtil.log("onActivityPaused");
            onForegroundPause();
        }
    }

    /**
     * 当前Activity跳回前台，恢复上报、心跳和会话
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (this.activity == activity) {
            LogUtil.log("onActivityResumed");
            onForegroundResume();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity == activity) {
            LogUtil.log("onActivityStarted");
            onForegroundStart();
        }
    }

    /**
     * 当前Activity挂到后台
     */
    @Override
    public void onActivityStopped(Activity activity) {
        if (this.activity == activity) {
            LogUtil.log("onActivityStopped");
            onForegroundStop();
        }
    }
}
