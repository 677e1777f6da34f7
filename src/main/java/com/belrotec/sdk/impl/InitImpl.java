/*
 * Runs SDK start-up: doInit registers YSDK crash and user-login listeners and then calls
 * Helper.getPackConfigure, while doUnionInit posts signed device data to the init endpoint. The
 * HTTP reply comes back through the HttpCallBackListener methods. On errno 1 they store the
 * server's URLs and contact fields in the "belrotec_sdk_info" preferences, set the static login
 * and logo flags on BelroTec, and either go to the update flow or report INIT_SUCCESS. The login
 * listener turns YSDK login flags into changes to BelroTec.hasLogin and loginTokenValid and calls
 * onLoginFailed, and after a YSDK login succeeds it can hand off to LoginImpl.doCheckYsdkLogin.
 */
package com.belrotec.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.bean.InitBean;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.InitParams;
import com.belrotec.sdk.tools.ApkInfo;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;
import com.belrotec.sdk.tools.ToastTool;
import com.belrotec.sdk.tools.Tool;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.Date;

/** 初始化 */
@SuppressLint("SimpleDateFormat")
public class InitImpl implements HttpCallBackListener {
	/**
	 * Replaced on every getInstance call, so the HTTP and YSDK callbacks use the activity passed
	 * most recently.
	 */
	public Activity context;
	public static InitImpl instance = null;
	public static SharedPreferences sharedPreferences ;
	
	InitImpl(Activity activity)	{
	    this.context = activity;
	    // The preferences file named here is the one LoginImpl and PassInfoImpl also open, so
	    // values written by one are read by the others.
	    sharedPreferences = activity.getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first call creates the object; later calls only swap in the new activity and keep
	 * the existing preferences and state.
	 */
	public static InitImpl getInstance(Activity activity)	{
	    if( instance == null )	{
	      instance = new InitImpl(activity);
	    }
	    instance.context = activity;
		return instance;
	}
	
	public void doInit() {
	    initYSDK();
	    Helper.getPackConfigure(context);
	}

	public void doUnionInit()	{
		InitParams params = new InitParams();
		
	    // Each stored value takes precedence, but Java evaluates the fallback argument first, so
	    // the ApkInfo and Tool lookups run on every call even when the key is already stored.
	    params.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, "channelAdId")));
	    params.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(context,sharedPreferences)));
	    params.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(context)));
	    params.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(context)));
	    // Brand, model, network type and OS version have no fallback and are sent as null unless
	    // something has already stored them.
	    params.setBrand(sharedPreferences.getString("brand", null));
	    params.setModel(sharedPreferences.getString("model", null));
	    params.setNet_type(sharedPreferences.getString("net_type", null));
	    params.setGame_version(sharedPreferences.getString("game_version", ApkInfo.getGameVersion(context)));
	    params.setSdk_version("1.0.0");
	    params.setOs_version(sharedPreferences.getString("os_version", null));
	    // The sign is computed over the same serialized params that are posted, and it is appended
	    // to the endpoint URL instead of being added to the body.
	    String encryptSign = DesTool.getSign(context,GsonUtils.GsonString(params),sharedPreferences);
		HttpTool.getInstance().postJson(StaticVariable.INIT_SDK+encryptSign, GsonUtils.GsonString(params), InitImpl.this);
	}
	
	@Override
	public void onHttpStart(int channel) {
	}

	@Override
	public void onHttpSuccess(int channel, String responseStr) {
		getInitDataSuccess(responseStr);
	}

	@Override
	public void onHttpError(int channel, String errorString) {
		// On a transport failure the errorString is dropped, and the listener gets INIT_FAIL with
		// a fixed message.
		BelroTec.hasInit = false;
		BelroTec.inListener.callback(StatusCode.INIT_FAIL,"未知错误3");
	}
	
	protected void getInitDataSuccess(String resultString)	{
		LogUtils.i(StatusCode.LOG_LEVEL_TOP,"InitTask back>>>>>"+resultString);
    	
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The errno field is compared as the string "1", and any other value takes the failure
        // branch with the server's "msg" text.
        if( GsonUtils.getNoteGsonString(resultString, "errno").equals("1") )	{
        	
        	InitBean initBean = GsonUtils.GsonToBean(resultString, InitBean.class);
	        //推荐游戏地址
        	editor.putString("tjUrl", initBean.data.recommend_game_url);
        	//客服电话
        	editor.putString("tel",initBean.data.tel);
        	//客服qq
        	editor.putString("qq",initBean.data.qq);
        	//平台客服qq
        	editor.putString("platform_qq",initBean.data.platform_service_qq);
        	//礼包地址
        	editor.putString("giftUrl",initBean.data.gift_url);
        	//活动地址
        	editor.putString("activityUrl",initBean.data.activity_url);
        	//论坛地址
        	editor.putString("bbsUrl",initBean.data.bbs_url);
        	//服务中心地址
        	editor.putString("service_center_url",initBean.data.service_center_url);
        	//用户协议地址
        	editor.putString("agreement_url",initBean.data.agreement_url);
        	//个人消息中心地址
        	editor.putString("message_center_url",initBean.data.message_center_url);
        	//最后一条消息地址
        	editor.putString("last_message_url",initBean.data.last_message_url);
        
        	// commit writes the values synchronously, so the stored URLs can already be read when
        	// the flags and listener callbacks below run.
        	editor.commit();
        	
        	/** 不能切换登录方式时使用ysdk登录 */
            BelroTec.isYsdkLogin = initBean.data.ysdk_can_switch_login == 0;
            /** 是否隐藏logo */
            BelroTec.isHideLogo = initBean.data.hide_ltd==1;

            // When checkUpdate reports that an update applies, this method neither sets hasInit
            // nor calls inListener, and leaves the rest to Helper.update.
            if (Helper.checkUpdate(context,
                    initBean.data.update,initBean.data.update_version))  {

            	Helper.update(context, initBean.data.update,initBean.data.update_notice, initBean.data.update_url);
            } else //不需要更新
            {
             	// hasInit is set before the callback, so a listener that checks it during
             	// INIT_SUCCESS already sees true.
             	BelroTec.hasInit = true;
             	BelroTec.inListener.callback(StatusCode.INIT_SUCCESS, "初始化成功");
            }
        }else	{
        	BelroTec.hasInit = false;
        	BelroTec.inListener.callback(StatusCode.INIT_FAIL,GsonUtils.getNoteGsonString(resultString, "msg"));
        }
	}
	
	/**初始化ysdk*/
	private void initYSDK()	{
		// The crash message adds the time of the crash in yyyy-MM-dd HH:mm:ss form.
		YSDKApi.setBuglyListener(new BuglyListener() {
			@Override
			public String OnCrashExtMessageNotify() {
				Date nowTime = new Date();
				// A new formatter is created for each crash report because SimpleDateFormat is not
				// thread-safe and crash callbacks may arrive on any thread.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return "new Upload extra crashing message for bugly on " + sdf.format(nowTime);
			}

			@Override
			public byte[] OnCrashExtDataNotify() {
				// Returning null attaches no binary extra data to a crash report.
				return null;
			}
		});
		
		YSDKApi.setUserListener(new UserListener() {

			@Override
			public void OnWakeupNotify(final WakeupRet ret) {
				
				LogUtils.i(StatusCode.LOG_LEVEL_TOP,"接到异帐号回调>>>>>>>>>>>>");
				if( ret.flag == 3302 || ret.flag == 3303 )	{
	    	    }else	{
	    	    	int flag = ret.flag;
	    	    }
			}

			@Override
			public void OnRelationNotify(UserRelationRet userRelationRet) {
			}

			@Override
			public void OnLoginNotify(UserLoginRet ret) {
		    	/*
		    	 0         登录成功
		    	 1001      用户取消授权
		    	 1002      QQ登录失败
		    	 1003      QQ登录异常
		    	 1004      手机未安装手Q
		    	 1005      手机手Q版本太低
		    	 2000      手机未安装微信
		    	 2001      手机微信版本太低
		    	 2002      用户取消授权
		    	 2003      用户拒绝了授权
		    	 2004      微信登录失败
		    	 3100      本地登录凭证失效
		    	 3101      账号没有进行实名认证
		    	 */

				switch (ret.flag) {
					// Flag 0 always marks the token valid, but the server check is only posted
					// when isLoginFirst is false, no login is in place yet and isYsdkLogin is set.
					// A repeated success callback after hasLogin becomes true therefore sends no
					// second request.
					case 0:
						LogUtils.i(StatusCode.LOG_LEVEL_TOP,"接到登录成功回调>>>>>>>>>>>>");
						BelroTec.loginTokenValid = true;
						if( !BelroTec.isLoginFirst && !BelroTec.hasLogin && BelroTec.isYsdkLogin )	{
							LoginImpl.getInstance(context).doCheckYsdkLogin();
						}
						break;
	    	    	// The failure cases from here on share one rule: while isLoginFirst is true
	    	    	// they do nothing, and otherwise they clear hasLogin and pass a message to
	    	    	// onLoginFailed. Flags 1004, 1005, 2000 and 2001 also show that message as a
	    	    	// short Toast.
	    	    	case 1001:
	    	    		if( !BelroTec.isLoginFirst )	{
	    	    			BelroTec.hasLogin = false;
	    					BelroTec.userListener.onLoginFailed("用户取消授权，请重试");
	    				}
	    	    		break;
	    	    	case 1002:
	    	    		if( !BelroTec.isLoginFirst )	{
	    					BelroTec.hasLogin = false;
	    					BelroTec.userListener.onLoginFailed("QQ登录失败，请重试");
	    				}
	    	    		break;
	    	    	case 1003:
	    	    		if( !BelroTec.isLoginFirst )	{
	    					BelroTec.hasLogin = false;
	    					BelroTec.userListener.onLoginFailed("QQ登录异常，请重试");
	    				}
	    	    		break;
	    	    	case 1004:
	    	    		if( !BelroTec.isLoginFirst )	{
	    					BelroTec.hasLogin = false;
	    					BelroTec.userListener.onLoginFailed("手机未安装手Q，请安装后重试");
	    					Toast.makeText(context, "手机未安装手Q，请安装后重试", Toast.LENGTH_SHORT).show();
	    				}
	    	    		break;
	    	    	case 1005:
	    	    		if( !BelroTec.isLoginFirst )	{
	    					BelroTec.hasLogin = false;
	    					BelroTec.userListener.onLoginFailed("手机手Q版本太低，请升级后重试");
	    					Toast.makeText(context, "手机手Q版本太低，请升级后重试", Toast.LENGTH_SHORT).show();
	    				}
	    	    		break;
	    	    	case 2000:
	    	    		if( !BelroTec.isLoginFirst )	{
	    	    			BelroTec.hasLogin = false;
		    				BelroTec.userListener.onLoginFailed("手机未安装微信，请安装后重试");
		    				Toast.makeText(context, "手机未安装微信，请安装后重试", Toast.LENGTH_SHORT).show();
	    				}
	    	    		break;
	    	    	case 2001:
	    	    		if( !BelroTec.isLoginFirst )	{
	    	    			BelroTec.hasLogin = false;
		    				BelroTec.userListener.onLoginFailed("手机微信版本太低，请升级后重试");
		    				Toast.makeText(context, "手机微信版本太低，请升级后重试", Toast.LENGTH_SHORT).show();
	    				}
	    	    		break;
	    	    	case 2002:
	    	    		if( !BelroTec.isLoginFirst )	{
	    	    			BelroTec.hasLogin = false;
	    					BelroTec.userListener.onLoginFailed("用户取消授权，请重试");
	    				}
	    	    		break;
	    	    	case 2003:
	    	    		if( !BelroTec.isLoginFirst )	{
	    					BelroTec.hasLogin = false;
	    					BelroTec.userListener.onLoginFailed("用户拒绝了授权，请重试");
	    				}
	    	    		break;
	    	    	case 2004:
	    	    		if( !BelroTec.isLoginFirst )	{
	    					BelroTec.hasLogin = false;
	    					BelroTec.userListener.onLoginFailed("微信登录失败，请重试");
	    				}
	    	    		break;
	    	    	// An expired local credential does not clear hasLogin; it only shows the
	    	    	// re-login dialog, and only when a login is in place and YSDK login is the
	    	    	// active mode.
	    	    	case 3100:
	    	    		LogUtils.i(StatusCode.LOG_LEVEL_TOP,"===本地登录凭证失效，请重新登录！===");
	    	        	if( BelroTec.hasLogin && BelroTec.isYsdkLogin )	{
	    	        		//显示重新登录对话框
	    	        		Helper.showTokenErro2(context);
	    	        	}
	    	    		break;
	    	    	case 3101:
	    	    		if( !BelroTec.isLoginFirst )	{
	    	    			BelroTec.hasLogin = false;
		    				BelroTec.userListener.onLoginFailed("您的账号没有进行实名认证，请实名认证后重试");
		    				// Unlike the other cases, this message is shown through ToastTool with
		    				// a display length of 3000.
		    				ToastTool.showToast(context, "您的账号没有进行实名认证，请实名认证后重试", 3000);
	    				}
	    	    		break;
	    	    	default:
	    	    		// Any flag that is not listed above, including ones added by the YSDK
	    	    		// later, ends up here with a generic failure message.
	    	    		LogUtils.i(StatusCode.LOG_LEVEL_TOP,"登陆失败>>>>>>default");
	    	    		if( !BelroTec.isLoginFirst ) 	{
	    	    			BelroTec.hasLogin = false;
		    				BelroTec.userListener.onLoginFailed("登录失败！");
	    				}
	    	    		break;
	    	    }
			}
		});
	}
}
