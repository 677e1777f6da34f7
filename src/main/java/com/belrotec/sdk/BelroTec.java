/*
 * Acts as the single entry point a game calls into. It is a lazily created singleton that stores
 * the latest Activity and the caller's callbacks, checks the static hasInit and hasLogin flags
 * before login, logout, pay, role upload and exit, and hands each request to the matching impl
 * singleton. initSdk must run first, because it resets those flags and fetches the sensor and
 * vibrator services; login also needs setUserListener. The Activity lifecycle methods forward to
 * YSDKApi, re-show the floating view, and keep the accelerometer listener registered only between
 * onResume and onPause.
 */
package com.belrotec.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.belrotec.sdk.activity.LoginActivity;
import com.belrotec.sdk.bean.PaymentInfo;
import com.belrotec.sdk.bean.RoleInfo;
import com.belrotec.sdk.impl.InitImpl;
import com.belrotec.sdk.impl.LoginImpl;
import com.belrotec.sdk.impl.PassInfoImpl;
import com.belrotec.sdk.impl.PayImpl;
import com.belrotec.sdk.inter.ExitCallBackListener;
import com.belrotec.sdk.inter.InitCallBackListener;
import com.belrotec.sdk.inter.PayCallBackListener;
import com.belrotec.sdk.inter.UserCallBackListener;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.Tool;
import com.belrotec.sdk.view.FloatView;
import com.tencent.ysdk.api.YSDKApi;

public class BelroTec {
    /**
     * Replaced by initSdk, setUserListener, login, logout, pay and exitSDK with the Activity
     * passed in; the shake handler and showFloatView use whichever Activity was set last.
     */
    public Activity context;
    private SensorManager sensorManager;
    private Vibrator vibrator;
    public static BelroTec instance = null;
    public static boolean hasInit = false;
    public static boolean hasLogin = false;
    public static boolean isHideLogo = false;
    public static boolean isShake = false;
    /**
     * Set true by initSdk and false as soon as login is called, whether or not that call passes
     * its checks.
     */
    public static boolean isLoginFirst;
    public static boolean loginTokenValid = false;//登陆的token是否过时
    public static boolean isYsdkLogin = false;
    public static InitCallBackListener inListener;
    public static UserCallBackListener userListener;
    public static PayCallBackListener payListener;
    public static ExitCallBackListener exitListener;
    /**
     * Static, so one floating view is tracked across calls; null means none is shown, which lets
     * showFloatView build a new one.
     */
    public static FloatView mFloatView = null;
    //加速度传感器监听，摇一摇打开悬浮按钮对话框
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
            float x = values[0];  // x轴方向的重力加速度，向右为正
            float y = values[1];  // y轴方向的重力加速度，向前为正
            float z = values[2];  // z轴方向的重力加速度，向上为正
            //摇一摇打开点击悬浮按钮的打开对话框
            int medumValue = 17;
            // Readings are in m/s² and include gravity, so a still device shows about 9.8 on one
            // axis; only a sharp shake passes 17 on a single axis, e.g. x = 18 triggers while x =
            // 12, y = 12 does not.
            if (Math.abs(x) > medumValue || Math.abs(y) > medumValue
                    || Math.abs(z) > medumValue) {
                // Readings over the limit are ignored unless isShake is set.
                if (isShake)
                    Helper.openShakeFloat(context, vibrator);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    BelroTec(Activity mContext) {
        context = mContext;
    }

    /**
     * 获取单例
     */
    public static BelroTec getInstance(Activity mContext) {
        // The Activity is used only on the first call; later calls return the existing instance,
        // whose context stays unchanged until an entry method replaces it.
        if (instance == null) {
            instance = new BelroTec(mContext);
        }
        return instance;
    }

    /**
     * 此类函数是CP对SDK的初始化
     *
     * @param mContext:  Activity(application)的对象
     * @param mListener: 初始化监听器
     */
    public void initSdk(Activity mContext, InitCallBackListener mListener) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "初始化>>>>>>");
        context = mContext;
        inListener = mListener;
        { // 初始化值
            // Clears state from any earlier session before doInit runs, so login, pay and the
            // other gated methods do nothing while hasInit is false.
            hasInit = false;
            hasLogin = false;
            isLoginFirst = true;
            loginTokenValid = false;
            Tool.resetData();
            // Fetched here, so onResume registers no shake listener before initSdk has run.
            sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        }
        InitImpl.getInstance(mContext).doInit();
    }

    /**
     * 此类函数是CP对SDK的用户监听器的设置
     *
     * @param mContext:  Activity(application)的对象
     * @param mListener: 用户监听器
     */
    public void setUserListener(final Activity mContext, final UserCallBackListener mListener) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "设置用户监听器>>>>>>");
        context = mContext;
        userListener = mListener;

        LoginImpl.getInstance(mContext).setUserListener();
    }

    /**
     * 此方法为CP的主动调起登录，SDK完成登录操作，登录回调参看登录监听器{@link UserCallBackListener}
     * <p/>
     * 该方法的调用需要CP方首先调用初始化{@link #initSdk(Activity, InitCallBackListener)}以及
     * 设置参数的{@link #setUserListener(Activity, UserCallBackListener)}方法
     *
     * @param mContext: Activity(application)的对象
     */
    public void login(Activity mContext) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "调起登录>>>>>>");
        // Cleared before the checks, so even a rejected call marks the first login as attempted.
        isLoginFirst = false;
        context = mContext;

        if (hasInit && (userListener != null)) {
            // Without isYsdkLogin the SDK's own LoginActivity opens after the floating view is
            // closed; with it, a still-valid token is checked through doCheckYsdkLogin, otherwise
            // doLogin starts a fresh login.
            if (!isYsdkLogin) {
                closeFloatView(); // 关闭浮标
                Intent intent = new Intent();
                intent.setClass(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else if (loginTokenValid) {
                LoginImpl.getInstance(mContext).doCheckYsdkLogin();
            } else {
                LoginImpl.getInstance(mContext).doLogin();
            }
        } else {
            LogUtils.w(StatusCode.LOG_LEVEL_TOP, "请先初始化sdk及设置用户监听器>>>>>>");
            String msg = "请先初始化sdk及设置用户监听器";
            // With no listener there is no one to notify, so only the warning is logged; if only
            // initialisation is missing, the caller gets onLoginFailed.
            if (userListener != null) {
                userListener.onLoginFailed(msg);
            }
        }
    }

    /**
     * 此方法为CP的主动调起退出登录，SDK完成退出登录操作，登录回调参看退出登录监听器{@link UserCallBackListener}
     * 该方法的调用需要CP方首先调用初始化{@link #initSdk(Activity, InitCallBackListener)}以及
     * 设置参数的{@link #setUserListener(Activity, UserCallBackListener)}方法
     *
     * @param mContext: Activity(application)的对象
     */
    public void logout(Activity mContext) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "调起登出>>>>>>");
        context = mContext;

        // Also needs an active login; otherwise only a warning is logged and no callback fires.
        if (hasInit && (userListener != null) && hasLogin)
            LoginImpl.getInstance(mContext).doLogout();
        else
            LogUtils.w(StatusCode.LOG_LEVEL_TOP, "请先登录帐号>>>>>>");
    }

    /**
     * 此方法为CP的主动调起支付，SDK完成支付操作，支付回调参看支付监听器{@link PayCallBackListener}
     * 该方法需要在SDK初始化并登录之后调用
     *
     * @param mContext: Activity(application)的对象
     * @param info:     支付SDK所需的信息，请参看支付信息的实体类{@link PaymentInfo}
     * @param listener: 支付监听器
     */
    public void pay(final Activity mContext, PaymentInfo info, PayCallBackListener listener) {
        // info must be non-null, since its toString runs before any check.
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "调起支付>>>>>>" + info.toString());
        payListener = listener;
        context = mContext;

        // The listener is stored even when this check fails; before init and login the call does
        // nothing and nothing is reported back.
        if (hasInit && hasLogin) {
            PayImpl.getInstance(mContext).doPay(info);
        }
    }

    /**
     * CP上传游戏角色信息，请参看游戏信息的{@link RoleInfo}
     *
     * @param mContext:  Activity(application)的对象
     * @param role_info: 游戏角色信息，请参看游戏信息的{@link RoleInfo}
     */
    public void setGameRoleInfo(final Activity mContext, RoleInfo role_info) {
        // role_info must be non-null for the log line; this method leaves context unchanged.
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "上传游戏信息>>>>>>" + role_info.toString());
        if (hasInit) {
            PassInfoImpl.getInstance(mContext).passRoleInfo(role_info);
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatView() {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "显示悬浮窗>>>>>>>>>");
        // Repeated calls do nothing while a view exists; a new view is built on the last stored
        // context.
        if (mFloatView == null) {
            mFloatView = new FloatView(context);
            mFloatView.show();
        }
    }

    /**
     * 关闭悬浮窗
     */
    public void closeFloatView() {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "销毁悬浮窗>>>>>>>>>");
        if (mFloatView != null) {
            mFloatView.destroy();
        }
        // Reset even when no view existed, so the next showFloatView creates a fresh one.
        mFloatView = null;
    }

    /**
     * 退出SDK
     *
     * @param mContext:  调用退出方法的activity
     * @param mListener: 退出监听器
     */
    public void exitSDK(final Activity mContext, ExitCallBackListener mListener) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "调用退出对话框>>>>>>");
        context = mContext;
        exitListener = mListener;

        // Before init neither dialog is shown and exitListener is called at once with EXIT_GAME,
        // so mListener must not be null then.
        if (hasInit && !isYsdkLogin) {
            Helper.showUnionExitDialog(mContext);
        } else if (hasInit && isYsdkLogin) {
            Helper.showYsdkExitDialog(context);
        } else {
            exitListener.callback(StatusCode.EXIT_GAME, "exit game");
        }
    }

    /**
     * {@link Activity#onCreate(Bundle)}
     */
    public void onCreate(final Activity mContext) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onCreate>>>>>>>");
        YSDKApi.onCreate(mContext);
        // Passes the launching Intent so YSDKApi sees the data the Activity was started with;
        // onNewIntent does the same for later Intents.
        YSDKApi.handleIntent(mContext.getIntent());
    }

    /**
     * {@link Activity#onResume()}
     */
    public void onResume(final Activity mContext) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onResume>>>>>>>>>");
        YSDKApi.onResume(mContext);
        if (mFloatView != null) {
            mFloatView.show();
        }
        // Paired with unregisterListener in onPause, so shake events arrive only while the
        // Activity is in the foreground.
        if (sensorManager != null) {
            sensorManager.registerListener(sensorEventListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * {@link Activity#onPause()}
     */
    public void onPause(final Activity mContext) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onPause>>>>>>>>>");
        YSDKApi.onPause(mContext);
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
    }

    /**
     * {@link Activity#onStop()}
     *
     * @param mContext
     */
    public void onStop(final Activity mContext) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onPause>>>>>>>>>");
        YSDKApi.onStop(mContext);
    }

    /**
     * {@link Activity#onDestroy()}
     */
    public void onDestroy(final Activity mContext) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onDestory>>>>>>>>>");
        YSDKApi.onDestroy(mContext);
        // With isYsdkLogin set, saved data and the floating view are left as they are.
        if (!isYsdkLogin) {
            { // 初始化值
                Tool.resetData();
                closeFloatView();
            }

        }
    }

    /**
     * {@link Activity#onRestart()}
     */
    public void onRestart(final Activity mContext) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onRestart>>>>>>>>>");
        YSDKApi.onRestart(mContext);
    }

    /**
     * {@link Activity#onNewIntent(Intent)}
     */
    public void onNewIntent(Intent intent) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onNewIntent>>>>>>>>>");
        YSDKApi.handleIntent(intent);
    }

    public void onActivityResult(final Activity mContext, int requestCode, int resultCode, Intent data) {
        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "生命周期onActivityResult>>>>>>>>>");
        // mContext is not used; only the codes and the Intent are forwarded.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

}
