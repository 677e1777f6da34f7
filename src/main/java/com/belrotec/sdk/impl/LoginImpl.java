/*
 * Handles the YSDK login handshake with the server and keeps the local account list.
 * doCheckYsdkLogin posts device IDs and the stored YSDK login record, signed with DesTool.
 * onHttpStart shows a progress dialog, which the error or success handler later closes. On errno 1
 * the reply's uid, token, timestamp and sign are written to the shared preferences, the password
 * is decrypted, and saveUserLocalInfo updates the account list before
 * BelroTec.userListener.onLoginSuccess is called.
 */
package com.belrotec.sdk.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.tools.AESHelper;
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
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginImpl implements HttpCallBackListener {

	public Activity context;
	public static LoginImpl instance = null;
	public ProgressDialog dialog;
	public static SharedPreferences sharedPreferences ;
	/**
	 * The shared account list has its newest entry at index 0 and keeps at most 10 entries. Each
	 * map holds "username" and a locally encrypted "userpass", and the whole list is stored as the
	 * "userlist" preference.
	 */
	public static List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
	
	LoginImpl(Activity activity)	{
		this.context = activity;
	    sharedPreferences = activity.getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
	    // The list is only reloaded from preferences when an instance is created, so later changes
	    // reach storage only through saveUserLocalInfo.
	    String str = sharedPreferences.getString("userlist", null);
	    if( str != null ) 	{
	    	list = Tool.String2AccountList(str);
	    }
	}
	
	public static LoginImpl getInstance(Activity activity)	{
	    if( instance == null )	{
	      instance = new LoginImpl(activity);
	    }
	    instance.context = activity;
		return instance;
	}
	
	/**设置登录回调接口*/
	public void setUserListener()	{
		
	}
	
	/**普通登录*/
	public void doLogin() 	{
		Helper.showLoginDialog(context);
	}
	
	/**注销*/
	public void doLogout()	{
		// In YSDK mode the session flags are cleared here directly. In the other mode
		// Tool.resetData clears the cached data and the floating view is also closed. Both paths
		// end with onLogout.
		if( BelroTec.isYsdkLogin )	{
			YSDKApi.logout();
			//清除session数据
		    BelroTec.loginTokenValid = false;
		    BelroTec.hasLogin = false;
			BelroTec.userListener.onLogout();
		}else	{
			//清除缓存数据
			Tool.resetData();
			BelroTec.userListener.onLogout();
			BelroTec.getInstance(context).closeFloatView();
		}
	}
	
	/**ysdk登录*/
	public void doCheckYsdkLogin()	{
		UserLoginRet ret = new UserLoginRet();
		// getLoginRecord fills ret with the open_id and access token stored by YSDK, and the
		// platform value it returns is only logged.
		int platform = YSDKApi.getLoginRecord(ret);
	    LogUtils.i(StatusCode.LOG_LEVEL_TOP,"platform=" + platform
	            + ",open_id=" + ret.open_id
	            + ",pf=" + ret.pf);

	    try {
	    	MyJSONObject js = new MyJSONObject();
	    	// The same preference-then-fallback rule as the init request applies here, so the
	    	// device IDs sent match the ones sent at init.
	    	js.put("channel_ad_id", sharedPreferences.getInt("channel_ad_id", Tool.getConfigId(context, "channelAdId")));
			js.put("random_id", sharedPreferences.getString("random_id", ApkInfo.getRandomId(context,sharedPreferences)));
			js.put("imei", sharedPreferences.getString("imei", ApkInfo.getImei(context)));
			js.put("mac", sharedPreferences.getString("mac", ApkInfo.getMac(context)));
			js.put("ysdk_uid", ret.open_id);
			js.put("ysdk_token", ret.getAccessToken());
			js.put("ysdk_account_type", Helper.getLoginType());
			js.put("ysdk_debug", false);
			 
			// The sign covers the exact JSON string that is posted as the body.
			String encryptSign = DesTool.getSign(context,js.toString(),sharedPreferences);
			LogUtils.i(StatusCode.LOG_LEVEL_TOP,"登录post数据>>ysdk_uid="+ret.open_id);
		    HttpTool.getInstance().postJson(StaticVariable.LOGIN_CHECK_URL+encryptSign, js.toString(), LoginImpl.this);
			
		} catch (JSONException e) {
			// A JSON build error is only printed: no request is sent and the login listener gets
			// no callback.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onHttpStart(int channel) {
		// The dialog field is set only here, and the error and success handlers close it later.
		dialog = ProgressDialog.show(context, "", "正在更新用户帐号信息...");
	}

	@Override
	public void onHttpSuccess(int channel, String responseStr) {
		getCheckLoginDataSuccess(responseStr);
	}

	@Override
	public void onHttpError(int channel, String errorString) {
		dialog.dismiss();
		BelroTec.hasLogin = false;
		BelroTec.userListener.onLoginFailed("login:获取服务器数据失败");
	}
	
	private void getCheckLoginDataSuccess(String resultString)	{
    	/** 登录返回值 */
        dialog.cancel();
    	JSONObject jobj;
		try {
			jobj = new JSONObject(resultString);
			
			// A missing errno or msg field throws JSONException, which the parse-error handler
			// below reports as a login failure.
			int login_state = jobj.getInt("errno");
	    	String msg = jobj.getString("msg");
	    	String pwd;
	    	
        	if (login_state == 1 )	{
		      	/** 登录时登录数据 */
		      	JSONObject jo = jobj.getJSONObject("data");
		      	
		      	SharedPreferences.Editor editor = sharedPreferences.edit();
		      	editor.putInt("uid", jo.getInt("userid"));
		      	editor.putString("token", jo.getString("token"));
		      	editor.putInt("login_tstamp", jo.getInt("tstamp"));
		      	editor.putString("login_sign", jo.getString("sign"));
		      	editor.commit();

        		// An empty password is passed on as "" without decryption, which sends
        		// saveUserLocalInfo down its addOldUser branch.
        		pwd = jo.getString("password");
        		
        		if (!pwd.equals("")) {
        			pwd = AESHelper.decrypt(pwd, context, sharedPreferences);
        		}
        		
        		saveUserLocalInfo(jo.getString("username"),
        				pwd, jo.getInt("userid"),
        				jo.getInt("tstamp"),
        				jo.getString("sign"));

        	}else	{
        		BelroTec.hasLogin = false;
        		BelroTec.userListener.onLoginFailed(msg);
        	}
	    	
		} catch (JSONException e) {
			BelroTec.hasLogin = false;
            BelroTec.userListener.onLoginFailed("login：服务器数据解析错误！");
		} catch (Exception e) {
			e.printStackTrace();
			BelroTec.hasLogin = false;
			BelroTec.userListener.onLoginFailed("login：服务器数据解析错误！");
		}
	}
	
	/**
     * 保存用户信息
	 * @param userName 用户名
     * @param pwd 密码
     * @param uId 用户id
     * @param TimeStamp 时间戳
     * @param Sign 登录签名
     */
	private void saveUserLocalInfo(String userName,String pwd,int uId,int TimeStamp,String Sign)	{
		
		HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", userName);
        // The password is stored after encryptLocal runs on it, even when it is empty.
        map.put("userpass", AESHelper.encryptLocal(pwd, context, sharedPreferences));
        // With a non-empty password, every older entry with the same name is removed before the
        // new one is put at the front. Example: [a, b, a] logging in as a loses indices 2 and 0,
        // which gives [a(new), b].
        if( !pwd.equals("") )	{
        	// The loop runs from the end of the list so that a removal never shifts the entries
        	// still to be checked.
        	for (int i = list.size() - 1; i >= 0; i--) {
        		if (userName.equals(list.get(i).get("username"))) list.remove(i);
        	}
        	list.add(0, map);
        }else	{
        	addOldUser(userName, map);
        }
        // Example: a list of 12 entries loses indices 11 and 10, which keeps the 10 newest.
        if ( list.size() > 10 )  {
              for (int i = list.size() - 1; i >= 10; i--) {
            	  list.remove(i);
              }
        }

		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The saved name and password are only overwritten when the user differs from the stored
		// "name" or a password was supplied. An empty-password login of the same user keeps the
		// stored credentials.
		if ( !userName.equals(sharedPreferences.getString("name", "")) || !pwd.equals(""))	{
			editor.putString("name", userName);
			editor.putString("password", map.get("userpass"));
		}
		
		editor.putString("userlist", Tool.AccountList2String(list));
		editor.commit();
		
		// hasLogin becomes true only after the list and the credentials have been committed.
		BelroTec.hasLogin = true;
		/** 成功回调 */
		BelroTec.userListener.onLoginSuccess(uId,TimeStamp,Sign);
	}
	
	/** 添加老用户数据*/
    private void addOldUser(String userName, HashMap<String,String> map)    {
    	// Only entries with the same name whose stored userpass equals "" are removed, so entries
    	// for that name that hold a password stay in the list.
    	if(list.size() > 0) {
    		for (int i = 0; i < list.size(); i++) {
    			HashMap<String,String> map1 = list.get(i);
    			if ( userName.equals(map1.get("username")) 
    					&& map1.get("userpass").equals("") )    {
    				list.remove(i);
    			}
    		}
    	}
    	list.add(0, map);
    }
}
