/*
 * Holds the SDK's server endpoint URLs, each built by appending a path and a trailing sign query
 * parameter to one base URL.
 */
package com.belrotec.sdk.tools;

public class StaticVariable {
    /**
     * This is not a compile-time constant: the base is read from a system property once, when the
     * class initializes, and falls back to the built-in default. Every URL below is concatenated
     * from it at that moment, so setting the property later changes nothing.
     */
    public static  final String BASE_URL=System.getProperty("belrotec.base.url", "https://apix.sdkhost.example/v3");
    /*
     * 闪游登陆
     */
    public static  final String LOGIN_CHECK_URL=BASE_URL+"/ysdk/login?sign=";
    /*
    * 闪游支付充值
    */
    public static  final String PAY_SINGLE_URL=BASE_URL+"/ysdk/payinit?sign=";
    /*
    * sdk 初始化
    */
    public static  final String INIT_SDK=BASE_URL+"/game/init?sign=";
    /*
     * 用户中心
     * 发送短信验证码
     */
    public static  final String GET_CHECKCODE=BASE_URL+"/user/sms?sign=";
    /*
    * 设备用户信息
    */
    public static  final String GET_ACCOUNTS=BASE_URL+"/user/deviceuser?sign=";
    /*绑定手机号
    */
    public static  final String BANG_PHONE=BASE_URL+"/user/setphone?sign=";
    public static  final String BANG_QQ=BASE_URL+"/user/setinfo?sign=";
    /*
    *用户登录
    */
    public static  final String LOGIN_URL=BASE_URL+"/user/login?sign=";
    /*用户注册
     */
    public static  final String REGISTER_URL=BASE_URL+"/user/register?sign=";
    /**
     * Like every URL here, this one ends with an empty sign parameter, so the signature string
     * must be appended as the last part of the URL.
     */
    public static  final String FASTRE_URL=BASE_URL+"/user/quickreg?sign=";
    public static  final String GET_CHECKCODE_NOLOGIN=BASE_URL+"/user/smsnologin?sign=";
    public static  final String MODIFY_PWD=BASE_URL+"/user/resetpass?sign=";
     /*
    *退出游戏
     */
    public static  final String SDK_EXSIT=BASE_URL+"/user/user_logout?sign=";
    /*
    *获取附属层参数
     */
    public static  final String FLOAT_PARAMS=BASE_URL+"/user/checkdatastate?sign=";



    public static  final String FIND_PASSWORD=BASE_URL+"/user/resetpassnologin?sign=";
    //手机号找回账号
    public static  final String FIND_PHONE_ACCOUNTS=BASE_URL+"/user/phoneuser?sign=";
    //解除绑定
    public static  final String UNBIND_PHONE=BASE_URL+"/user/unbind_mobile?sign=";
    public static  final String PASS_SER=BASE_URL+"/user/playerinfo?sign=";
    public static  final String USER_PAYLIST=BASE_URL+"/pay/paylist?sign=";
    public static  final String USER_PAYPOST=BASE_URL+"/pay/payinit?sign=";
    /**
     * Has the same path as PAY_SINGLE_URL, so both resolve to one endpoint, while USER_PAYPOST
     * targets the pay path instead of ysdk.
     */
    public static  final String PAY_URL=BASE_URL+"/ysdk/payinit?sign=";
    public static  final String PAY_CHECK_LIMIT_URL=BASE_URL+"/pay/fcm/money?sign=";
    public static  final String PAY_CHECK_CER_URL=BASE_URL+"/pay/fcm/identify?sign=";



    public static  final String CER_URL=BASE_URL+"/user/setidcard?sign=";



}
