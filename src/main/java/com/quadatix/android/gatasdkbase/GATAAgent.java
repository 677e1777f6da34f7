/*
 * Static entry point of the SDK. initGATA sets everything up once from the launching Activity, and
 * the other public methods turn game and push calls into reports through the api classes. The
 * application Context in mContext is the shared state, and its being non-null is what marks the
 * SDK as initialized. Every reporting method calls whetherInit and checks its arguments outside
 * any try, so a call made before setup, without an app id, or with a missing argument throws to
 * the caller. A failure inside the api call itself is only logged. The setCollect and
 * setCanLocation methods only write static flags and need no setup.
 */
package com.quadatix.android.gatasdkbase;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadatix.android.gatasdkbase.api.EventApi;
import com.quadatix.android.gatasdkbase.api.InitReporter;
import com.quadatix.android.gatasdkbase.api.LoginApi;
import com.quadatix.android.gatasdkbase.api.PushApi;
import com.quadatix.android.gatasdkbase.api.RoleApi;
import com.quadatix.android.gatasdkbase.network.SessionManager;
import com.quadatix.android.gatasdkbase.util.LogUtil;
import com.quadatix.android.gatasdkbase.util.PrefUtil;
import com.quadatix.android.gatasdkbase.util.StringUtil;
import com.quadatix.android.gatasdkbase.util.game.GATAGameInfo;
import com.quadatix.android.gatasdkbase.util.game.GameHelper;
import com.quadatix.android.gatasdkbase.util.game.GameTimer;
import com.quadatix.android.gatasdkbase.util.system.DeviceMonitor;
import com.quadatix.android.gatasdkbase.util.system.GATADevice;
import com.quadatix.android.gatasdkbase.util.system.SystemInfoCollector;
import com.quadatix.android.gatasdkbase.util.system.probe.DeviceStateProbe;

import java.util.HashMap;

public class GATAAgent {
    public final static String GAEALOG = "gaealog";
    private static final String sdkVersion = "3.8.0";
    /**
     * Application context set once by initGATA and never cleared in this class; it is null until
     * then.
     */
    private static Context mContext;

    @Deprecated
    public static void initApplication(Context context) {
        // Only logs; it does no setup.
        LogUtil.log("initApplication>" + context);
    }

    @Deprecated
    public static void initContext(Activity context, GATAConstant.GATACountry country, boolean canLocation) {
        LogUtil.log("initContext:" + context + "_" + country + "_" + canLocation);
        // The location flag is written before initGATA starts DeviceStateProbe.
        setCanLocation(canLocation);
        initGATA(context, country);
    }

    public static void initGATA(Activity context, GATAConstant.GATACountry country) {
        LogUtil.log("initGATA:" + context + "_" + country);
        if (context == null)
            throw new NullPointerException("context is null");
        if (context instanceof Activity) {
        } else
            throw new ClassCastException("context must be Activity");
        if (country == null)
            throw new NullPointerException("country is null");
        if (mContext == null) {
            // mContext is set before anything else, so a setup step that throws further down still
            // leaves the SDK marked as initialized, and a retry skips the whole block. It holds the
            // application context, so the Activity can go when it is destroyed.
            mContext = context.getApplicationContext();
            // Installed ahead of the remaining steps, so an uncaught exception from any later step
            // is already recorded. Because it sits inside the null guard, the previous default
            // handler is captured only once.
            CrashHandler.getInstance().init(context.getApplicationContext());
            // 设置生命周期监听
            context.getApplication().registerActivityLifecycleCallbacks(new GATALifecycleCallbacks(context));
            LogUtil.log(LogUtil.getActivityInfo(context));
            GameTimer.getInstance().setInitTime(System.currentTimeMillis());
            // DeviceMonitor and DeviceStateProbe are built from the application context. The probe
            // is stopped again once a role is created or logs in.
            DeviceMonitor.getInstance(mContext).start();
            DeviceStateProbe.getInstance(mContext).start();
            SystemInfoCollector.getInstance().start(mContext.getApplicationContext());
            // The country is both saved to preferences and set in GATAConstant before the init and
            // login reports are sent.
            PrefUtil.saveCountry(mContext, country);
            GATAConstant.setCountry(country);
            GameHelper.setup(context);
            new InitReporter().report(context);
            // Login is reported here. GATALifecycleCallbacks reports it again on a foreground
            // start, but only while GameTimer has no start time.
            new LoginApi().reportLogin(mContext);

        }
    }

    public static void setCanLocation(boolean canLocation) {
        LogUtil.log("setCanLocation>" + canLocation);
        // Only writes the static flag, so it can be called before initGATA.
        DeviceStateProbe.canLocation = canLocation;
    }

    public static void setCollectAndroidID(boolean isgetAndroidId) {
        LogUtil.log("setCollectAndroidID>" + isgetAndroidId);
        // Only writes GATADevice's static flag and needs no initialization.
        GATADevice.isGetAndroidId = isgetAndroidId;
    }

    public static void setCollectDeviceInfo(boolean isgetDevice) {
        LogUtil.log("setCollectDeviceInfo>" + isgetDevice);
        // Only writes GATADevice's static flag and needs no initialization.
        GATADevice.isGetDevice = isgetDevice;
    }

    public static Context getCurrentContext() {
        // The application context, or null before initGATA.
        return mContext;
    }


    public static String getVersionCode() {
        return sdkVersion;
    }

    public static boolean isInitialized() {
        // Checks only mContext; unlike whetherInit, it does not require an app id.
        if (mContext != null) {
            return true;
        }
        return false;
    }

    public static void whetherInit() {
        // Both checks throw RuntimeException: first for a missing initGATA call, then for an empty
        // app id read through GATAGameInfo from mContext.
        if (mContext == null)
            throw new RuntimeException("No initialization method is called");
        if (TextUtils.isEmpty(GATAGameInfo.getAppId(mContext)))
            throw new RuntimeException("No set my_appId");
    }

    /**
     * @param identification 自定义事件标识
     * @Description 设置自定义事件
     */
    public static void setEvent(String identification) {
        LogUtil.log("setEvent:" + identification);
        // Initialization is checked before the identifier, so on an uninitialized SDK that error
        // is thrown first.
        whetherInit();

        if (TextUtils.isEmpty(identification))
            throw new NullPointerException("identifier is null");
        // Validation above throws to the caller. Only errors from the EventApi call are caught and
        // logged here.
        try {
            new EventApi().setEvent(mContext, identification);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param identification 自定义事件标识
     * @param value          注明自定义事件
     * @Description 设置自定义事件
     */
    public static void setEvent(String identification, String value) {
        LogUtil.log("setEvent:" + identification + "_" + value);
        whetherInit();

        if (TextUtils.isEmpty(identification))
            throw new NullPointerException("identifier is null");
        if (TextUtils.isEmpty(value))
            throw new NullPointerException("value is null");
        try {
            new EventApi().setEvent(mContext, identification, value);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * 设置带参数的自定义事件
     *
     * @param identification 自定义事件标示
     * @param kvs            自定义事件内容集合
     */
    public static void setEvent(String identification, HashMap<String, String> kvs) {
        LogUtil.log("setEvent:" + identification + "_" + kvs.toString());
        whetherInit();

        if (TextUtils.isEmpty(identification))
            throw new NullPointerException("identifier is null");
        // An empty map is rejected the same way as a null one.
        if (kvs == null || kvs.isEmpty())
            throw new NullPointerException("parameters is null or empty");
        try {
            new EventApi().setEvent(mContext, identification, kvs);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param identification 自定义事件标识
     * @Description 开启事件
     */
    public static void beginEvent(String identification) {
        LogUtil.log("beginEvent:" + identification);
        whetherInit();

        if (TextUtils.isEmpty(identification))
            throw new NullPointerException("identifier is null");
        try {
            // Only the identifier is passed here, without mContext. endEvent later passes the
            // context and the closing map.
            new EventApi().beginEvent(identification);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param identification 自定义事件标识
     * @param kvs            结束自定义事件内容集合
     * @Description 结束事件
     */
    public static void endEvent(String identification, HashMap<String, String> kvs) {
        LogUtil.log("endEvent:" + identification + "_" + kvs.toString());
        whetherInit();

        if (TextUtils.isEmpty(identification))
            throw new NullPointerException("identifier is null");
        // Ending requires a non-empty map, while beginning takes none.
        if (kvs == null || kvs.isEmpty())
            throw new NullPointerException("parameters is null or empty");
        try {
            new EventApi().endEvent(mContext, identification, kvs);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param roleId   gaea帐号
     * @Description 记录当前gaea帐号
     */
    public static void gaeaLogin(String roleId) {
        LogUtil.log("gaeaLogin:" + roleId);
        whetherInit();

        if (TextUtils.isEmpty(roleId))
            throw new NullPointerException("gaeaId is null");
        try {
            // roleId is passed on as is, and no session is started here, unlike roleCreate and
            // roleLogin.
            new RoleApi().gaeaLogin(mContext, roleId);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param accountId gaea帐号
     * @param serverId  游戏服务器ID
     * @Description 创建角色事件
     */
    public static void roleCreate(String accountId, String serverId) {
        LogUtil.log("roleCreate:" + accountId + "_" + serverId);
        whetherInit();

        if (TextUtils.isEmpty(accountId))
            throw new NullPointerException("accountId is null");
        if (TextUtils.isEmpty(serverId))
            throw new NullPointerException("serverId is null");
        try {
            new RoleApi().roleCreate(mContext, accountId, serverId);
            // The session starts and the device probe stops only after the role report returns. If
            // the report throws, both are skipped and the error is logged.
            SessionManager.getInstance().start(mContext);
            DeviceStateProbe.getInstance(mContext).stop();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param accountId gaea帐号
     * @param serverId  游戏服务器ID
     * @param level     游戏角色等级
     * @Description 登陆角色事件
     */
    public static void roleLogin(String accountId, String serverId, int level) {
        LogUtil.log("roleLogin:" + accountId + "_" + serverId + "_" + level);
        whetherInit();

        if (TextUtils.isEmpty(accountId))
            throw new NullPointerException("accountId is null");
        if (TextUtils.isEmpty(serverId))
            throw new NullPointerException("serverId is null");
        try {
            // level is passed on unchecked, so any int, including 0 or a negative value, goes
            // through.
            new RoleApi().roleLogin(mContext, accountId, serverId, level);
            SessionManager.getInstance().start(mContext);
            DeviceStateProbe.getInstance(mContext).stop();
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @Description 退出登录
     */
    public static void roleLogout() {
        LogUtil.log("roleLogout");
        // Also called from GATALifecycleCallbacks when the tracked Activity is destroyed, before
        // the saved account is cleared.
        whetherInit();
        try {
            new RoleApi().roleLogout(mContext);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param level 游戏角色等级
     * @Description 角色升级事件
     */
    public static void setLevel(int level) {
        LogUtil.log("setLevel:" + level);
        whetherInit();
        try {
            // level is not range-checked here.
            new RoleApi().setLevel(mContext, level);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param msg 推送消息信息
     * @Description 打开消息推送事件
     */
    public static void openPushMessage(String msg) {
        LogUtil.log("openPushMessage:" + msg);
        whetherInit();
        try {
            // msg is not checked and may be null or empty.
            new PushApi().openPush(mContext, msg);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param msg 推送消息信息
     * @Description 消息送达事件
     */
    public static void receivePushMessage(String msg) {
        LogUtil.log("receivePushMessage:" + msg);
        whetherInit();
        try {
            // The account and server id saved in preferences are copied into GATAConstant before
            // the push is recorded. With no saved account, GATAConstant is left unchanged.
            if (!StringUtil.isEmpty(PrefUtil.getAccountId(mContext))) {
                GATAConstant.setAccountInfo(PrefUtil.getAccountId(mContext), PrefUtil.getServerId(mContext));
            }
            new PushApi().receivePush(mContext, msg);
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * @param deviceToken 推送token
     * @Description 上报deviceToken(与已保存的token相同时不再上报)
     */
    public static void registDeviceToken(String deviceToken) {
        LogUtil.log("registDeviceToken:" + deviceToken);
        whetherInit();

        if (TextUtils.isEmpty(deviceToken))
            throw new NullPointerException("deviceToken is null");
        try {
            // Null on the first registration, so the first token is always reported.
            String token_before = PrefUtil.getDeviceToken(mContext);
            // The same token as the stored one is skipped, so repeated registration sends no
            // duplicate. The token is saved only once its event is stored, so if that fails the
            // next call with the same token tries again.
            if (null != token_before && token_before.equals(deviceToken))
                ;
            else {
                new PushApi().registerDeviceToken(mContext, deviceToken);
                PrefUtil.saveDeviceToken(mContext, deviceToken);
            }
        } catch (Exception e) {
            LogUtil.log(e);
        }
    }

    /**
     * Empty; the lifecycle work is done by the callbacks that initGATA registers.
     */
    @Deprecated
    public static void onStart() {
    }

    @Deprecated
    public static void onResume() {
    }

    @Deprecated
    public static void onPause() {
    }

    @Deprecated
    public static void onStop() {
    }

    @Deprecated
    public static void onDestroy() {
    }

}
