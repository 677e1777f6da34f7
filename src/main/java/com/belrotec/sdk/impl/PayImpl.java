/*
 * Starts an in-app purchase and reports its outcome through BelroTec.payListener. doPay either
 * hands the PaymentInfo to CertificateActivity or, when BelroTec.isYsdkLogin is set, posts a
 * signed order request. The reply arrives through the HttpCallBackListener methods, which route it
 * by request flag. A successful order either opens PayActivity or starts YSDKApi.recharge with
 * txPayListener, whose success states post a signed sync to the callback URL the server supplied.
 * The steps share paymentInfo, orderId, ysdkPayBackUrl and dialog, so the sync only works after an
 * order reply has filled them in.
 */
package com.belrotec.sdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.CertificateActivity;
import com.belrotec.sdk.activity.PayActivity;
import com.belrotec.sdk.bean.PaymentInfo;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.tools.ApkInfo;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.MyJSONObject;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.Tool;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付实现类
 *
 */
public class PayImpl implements HttpCallBackListener {
    /**
     * 请求支付
     */
    public static final int REQUEST_ONLINE_GAME_PAY = 1;
    /**
     * 支付结果回调
     */
    public static final int REQUEST_PAY_RESULT_CALLBACK = 3;
    /**
     * Overwritten by every getInstance call, so dialogs and activity launches use the activity
     * most recently passed in.
     */
    public Activity context;
    /**
     * Created lazily by getInstance and then reused; txPayListener calls getInstance(context) to
     * reach it again.
     */
    public static PayImpl instance;
    /**
     * 支付完成回调
     */
    public PayListener txPayListener;
    /**
     * Static, but reassigned by each constructor call; holds the token, device identifiers and
     * channel id that go into both request bodies.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Set by onHttpStart for either flag and dismissed by the matching success or error handler,
     * which assume it was shown first.
     */
    private ProgressDialog dialog;
    /**
     * Saved by doOnlineGameRequestPay and reused by doUnionPay, doOnlineClientPay and
     * postPayResultToSer, so a second doPay replaces the data of an earlier order.
     */
    private PaymentInfo paymentInfo;

    /**
     * 平台支付回调需要IGUOWAN服务器的返回地址
     */
    private String ysdkPayBackUrl;
    /**
     * 我方的订单号
     */
    private String orderId;

    /**
     * 构造方法
     */
    PayImpl(Activity context) {
        this.context = context;
        setPayListener();
        sharedPreferences = context.getSharedPreferences("belrotec_sdk_info",
                Context.MODE_PRIVATE);
    }

    public static PayImpl getInstance(Activity context) {
        if (null == instance) {
            instance = new PayImpl(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * 设置腾讯平台支付回调
     */
    private void setPayListener() {
        txPayListener = new PayListener() {
            @Override
            public void OnPayNotify(PayRet payRet) {
                // 支付结果
                if (payRet.ret == 0) {
                    // With ret 0, payState 0 and -1 both sync with the server, 1 and 2 report
                    // PAY_STATIC_EXIT, and any other state returns without calling payListener.
                    switch (payRet.payState) {
                        case 0:
                            // 同步支付结果到服务器
                            getInstance(context).postPayResultToSer();
                            break;
                        case -1:
                            // 同步支付结果到服务器
                            getInstance(context).postPayResultToSer();
                            break;
                        case 1:
                            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                            break;
                        case 2:
                            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                            break;
                    }


                } else {
                    // With a non-zero ret, every flag, including unknown ones via default, reports
                    // PAY_STATIC_EXIT; only 3100 also calls Helper.showTokenErro2.
                    switch (payRet.flag) {
                        case -1:
                            LogUtils.i(StatusCode.LOG_LEVEL_TOP, "Error>>>>>>");
                            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                            break;
                        case 3100:
                            //token过期
                            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                            Helper.showTokenErro2(context);
                            break;
                        case 4001:
                            //用户取消了支付操作
                            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                            break;
                        case 4002:
                            LogUtils.i(StatusCode.LOG_LEVEL_TOP, "Pay_Param_Error>>>>>>");
                            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                            break;
                        default:
                            LogUtils.i(StatusCode.LOG_LEVEL_TOP, "default>>>>>>");
                            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                            break;
                    }
                }

            }
        };
    }

    /**
     * 执行支付操作
     *
     * @param paymentInfo 支付信息实体
     */
    public void doPay(PaymentInfo paymentInfo) {
        // Without a YSDK login no order is created here; instead CertificateActivity receives
        // cer_from = CER_FROM_PAY and the PaymentInfo under payment_info.
        if (BelroTec.isYsdkLogin) {
            doYsdkRequestPay(paymentInfo);
        } else {
            // 非YSDK登录状态
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("cer_from", StatusCode.CER_FROM_PAY);
            bundle.putSerializable("payment_info", paymentInfo);
            intent.putExtras(bundle);
            intent.setClass(context, CertificateActivity.class);
            context.startActivity(intent);

        }
    }

    /**
     * 发起YSDK支付请求
     */
    private void doYsdkRequestPay(PaymentInfo paymentInfo) {
        doOnlineGameRequestPay(paymentInfo);
    }

    /**
     * 读取YSDK登录记录并向服务器请求创建订单
     */
    private void doOnlineGameRequestPay(PaymentInfo paymentInfo) {
        UserLoginRet userLoginRet = new UserLoginRet();
        // getLoginRecord fills userLoginRet with the open_id, pf, pf_key and pay token sent below;
        // its return value is only logged.
        int platform = YSDKApi.getLoginRecord(userLoginRet);

        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "platform="+platform+",open_id="+userLoginRet.open_id+",pf="+userLoginRet.pf);

        // Kept in the field so later callbacks can read the amount, count and server id after this
        // method returns.
        this.paymentInfo = paymentInfo;

        try {

            MyJSONObject jsonObject = new MyJSONObject();

            // A missing token is sent as an empty string rather than failing here.
            jsonObject.put("token", sharedPreferences
                    .getString("token", ""));

            jsonObject.put("amount", this.paymentInfo.getAmount());

            // The fallback arguments are evaluated before getInt or getString runs, so
            // Tool.getConfigId and the ApkInfo lookups below are called even when a stored value
            // exists.
            jsonObject.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id",Tool
                    .getConfigId(context, "channelAdId")));

            jsonObject.put("random_id", sharedPreferences.getString("random_id",
                    ApkInfo.getRandomId(context, sharedPreferences)));

            jsonObject.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(context)));

            jsonObject.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(context)));

            jsonObject.put("exinfo", this.paymentInfo.getExtraInfo());

            // server_id goes out as text, so 3 becomes "3".
            jsonObject.put("server_id", String.valueOf(this.paymentInfo.getServerId()));

            jsonObject.put("role_name", this.paymentInfo.getGameRole());

            jsonObject.put("game_version", ApkInfo.getGameVersion(context));

            // ysdk需要传递的参数
            jsonObject.put("ysdk_uid", userLoginRet.open_id);

            // The zone id is fixed at "1", the same zone later passed to YSDKApi.recharge.
            jsonObject.put("ysdk_zone_id", "1");

            jsonObject.put("ysdk_open_key", userLoginRet.getPayToken());

            jsonObject.put("ysdk_debug", false);

            jsonObject.put("ysdk_account_type", Helper.getLoginType());

            jsonObject.put("ysdk_pf", userLoginRet.pf);

            jsonObject.put("ysdk_pfkey", userLoginRet.pf_key);


            // The sign covers jsonObject.toString(), and the same text is sent as the body, so any
            // put after this line would make body and sign disagree.
            String sign = DesTool.getSign(context, jsonObject.toString(), sharedPreferences);

            // The sign is appended straight onto PAY_SINGLE_URL; the reply returns through
            // onHttpSuccess or onHttpError tagged REQUEST_ONLINE_GAME_PAY.
            HttpTool.getInstance().postJson(REQUEST_ONLINE_GAME_PAY, StaticVariable.PAY_SINGLE_URL + sign, jsonObject.toString(), this);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取请求支付的返回结果
     *
     * @param result 返回数据
     */
    private void getOnlineGamePayDataSuccess(String result) {
        // Closes the dialog opened by onHttpStart for this request before any outcome is reported.
        dialog.dismiss();

        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "支付请求返回数据>>>>");

        try {
            JSONObject jsonObject_result = new JSONObject(result);

            // errno 1 means the order was created and 2 means an expired token; any other value is
            // a failure, and a msg of "1018" in that case also calls Helper.showTokenErro2.
            if (jsonObject_result.getInt("errno") == 1) {
                // 支付请求成功
                JSONObject dataObject = jsonObject_result.getJSONObject("data");
                // Stored for postPayResultToSer, which sends it back with the payment sync.
                orderId = dataObject.getString("order_id");

                // can_switch 1 opens PayActivity with the saved PaymentInfo; any other value goes
                // straight to YSDK recharge.
                if (dataObject.getInt("can_switch") == 1) {
                    // 支持银联支付和平台支付
                    doUnionPay();
                } else {
                    //只支持平台支付
                    doOnlineClientPay(dataObject, dataObject.getString("order_id"));
                }

            } else if(jsonObject_result.getInt("errno") == 2){
                // token 过期
                BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                Helper.showTokenErro2(context);

            }else {
                // 支付请求失败
                BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
                if (jsonObject_result.getString("msg").equals("1018")){
                    Helper.showTokenErro2(context);
                }
            }

        } catch (JSONException e) {
            // Reached on malformed text or on a missing key such as errno, data, order_id,
            // can_switch or msg, including is_pay_success and callback_url read by
            // doOnlineClientPay; each case reports PAY_STATIC_EXIT.
            LogUtils.i(StatusCode.LOG_LEVEL_TOP, "6>>>>>>");
            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
        }
    }

    /**
     * 执行银联支付流程
     */
    private void doUnionPay(){
        // PayActivity receives the PaymentInfo under the same payment_info key used for
        // CertificateActivity.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("payment_info", paymentInfo);
        intent.putExtras(bundle);
        intent.setClass(context, PayActivity.class);
        context.startActivity(intent);
    }

    /**
     * 执行客户端平台支付流程
     *
     * @param dataObject  服务器返回的订单数据
     * @param orderId     我方订单号
     */
    private void doOnlineClientPay(JSONObject dataObject, String orderId) throws JSONException {
        // For an order the server already marks as paid, Helper.showPaySuccess is shown with the
        // amount and recharge is skipped.
        if (dataObject.getBoolean("is_pay_success")) {
            // 该订单已支付成功
            Helper.showPaySuccess(context, paymentInfo.getAmount());
        } else {
            // Must be stored before recharge, because txPayListener's sync posts to this URL;
            // recharge gets zone "1", the item count as text, and our order id.
            ysdkPayBackUrl = dataObject.getString("callback_url");
            //调起平台支付
            YSDKApi.recharge("1",String.valueOf(paymentInfo.getCount()),false,null,orderId,
                    txPayListener);
        }
    }

    /**
     * 回调服务器-支付结果
     */
    public void postPayResultToSer(){

        // Credentials are read again at sync time rather than reused from the order request.
        UserLoginRet userLoginRet = new UserLoginRet();
        int platform = YSDKApi.getLoginRecord(userLoginRet);

        LogUtils.i(StatusCode.LOG_LEVEL_TOP, "platform="+platform+",open_id="+userLoginRet.open_id+",pf="+userLoginRet.pf);

        try{
            MyJSONObject jsonObject = new MyJSONObject();

            jsonObject.put("token", sharedPreferences.getString("token", ""));

            // orderId, paymentInfo and ysdkPayBackUrl all come from the order reply handled
            // earlier; before the first order reply they are still null.
            jsonObject.put("order_id", orderId);

            jsonObject.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id",Tool.getConfigId
                    (context, "channelAdId")));

            jsonObject.put("amount", paymentInfo.getAmount());

            jsonObject.put("random_id", sharedPreferences.getString("random_id", ApkInfo
                    .getRandomId(context, sharedPreferences)));

            jsonObject.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(context)));

            jsonObject.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(context)));

            jsonObject.put("server_id", String.valueOf(paymentInfo.getServerId()));

            // ysdk需要传递的参数
            jsonObject.put("ysdk_uid", userLoginRet.open_id);

            jsonObject.put("ysdk_zone_id", "1");

            jsonObject.put("ysdk_open_key", userLoginRet.getPayToken());

            jsonObject.put("ysdk_debug", false);

            jsonObject.put("ysdk_account_type", Helper.getLoginType());

            jsonObject.put("ysdk_pf", userLoginRet.pf);

            jsonObject.put("ysdk_pfkey", userLoginRet.pf_key);

            String sign = DesTool.getSign(context, jsonObject.toString(), sharedPreferences);

            // Unlike the order request, the sign goes into a sign query parameter appended to the
            // callback URL the server supplied.
            HttpTool.getInstance().postJson(REQUEST_PAY_RESULT_CALLBACK, ysdkPayBackUrl + "?sign=" +
                    sign, jsonObject.toString(), this);

        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 支付结果回调返回结果
     * @param result  返回结果
     */
    private void getPostPayResultDataSuccess(String result) {
        dialog.dismiss();
        try {
            JSONObject jsonObject_result = new JSONObject(result);
            // Every branch, including a non-1 errno and unparseable text, reports
            // PAY_STATIC_SUCCESS to the caller.
            if (jsonObject_result.getInt("errno") == 1){
                BelroTec.payListener.callback(StatusCode.PAY_STATIC_SUCCESS);
            }else{
                BelroTec.payListener.callback(StatusCode.PAY_STATIC_SUCCESS);
            }
        }catch (JSONException e) {

            BelroTec.payListener.callback(StatusCode.PAY_STATIC_SUCCESS);

        }
    }

    @Override
    public void onHttpStart(int flag) {
        // Shows one dialog per request kind; a flag other than these two leaves dialog unchanged.
        if (flag == REQUEST_ONLINE_GAME_PAY) {
            dialog = ProgressDialog.show(context, "", "正在请求支付...");
        } else if (flag == REQUEST_PAY_RESULT_CALLBACK) {
            dialog = ProgressDialog.show(context, "", "正在同步订单结果...");
        }
    }

    @Override
    public void onHttpSuccess(int flag, String result) {
        // Routes each reply by the flag given to postJson; unknown flags are ignored.
        if (flag == REQUEST_ONLINE_GAME_PAY) {
            getOnlineGamePayDataSuccess(result);
        } else if (flag == REQUEST_PAY_RESULT_CALLBACK) {
            getPostPayResultDataSuccess(result);
        }

    }

    @Override
    public void onHttpError(int flag, String msg) {
        // A failed order request reports PAY_STATIC_EXIT, while a failed result sync still reports
        // PAY_STATIC_SUCCESS.
        if (flag == REQUEST_ONLINE_GAME_PAY) {
            dialog.dismiss();
            LogUtils.i(StatusCode.LOG_LEVEL_TOP, "支付请求失败>>");
            BelroTec.payListener.callback(StatusCode.PAY_STATIC_EXIT);
        } else if (flag == REQUEST_PAY_RESULT_CALLBACK) {
            dialog.dismiss();
            LogUtils.i(StatusCode.LOG_LEVEL_TOP, "支付同步结果失败>>");
            BelroTec.payListener.callback(StatusCode.PAY_STATIC_SUCCESS);
        }
    }
}
