/*
 * Uploads the game's current role to the server. passRoleInfo first writes the role fields to the
 * shared "belrotec_sdk_info" preferences and then reads them back, together with the login token
 * stored by LoginImpl, to build the signed request. The reply arrives through the
 * HttpCallBackListener methods: errno 1 and network errors are only logged, and errno 2 shows the
 * re-login dialog, so the game never receives a result callback.
 */
package com.belrotec.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrotec.sdk.bean.BaseBean;
import com.belrotec.sdk.bean.RoleInfo;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.RoleInfoParams;
import com.belrotec.sdk.tools.DesTool;
import com.belrotec.sdk.tools.GsonUtils;
import com.belrotec.sdk.tools.Helper;
import com.belrotec.sdk.tools.HttpTool;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StaticVariable;
import com.belrotec.sdk.tools.StatusCode;

public class PassInfoImpl implements HttpCallBackListener {
	public Activity context;
	public static PassInfoImpl instance = null;
	public static SharedPreferences sharedPreferences ;
	
	PassInfoImpl(Activity activity)	{
		this.context = activity;
	    sharedPreferences = activity.getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
	}
	
	public static PassInfoImpl getInstance(Activity activity)	{
	    if( instance == null )	{
	      instance = new PassInfoImpl(activity);
	    }
	    // As in the other handlers, the newest activity replaces the old one, and the re-login
	    // dialog below uses it.
	    instance.context = activity;
		return instance;
	}
	
	/**上传游戏角色信息*/
	public void passRoleInfo(RoleInfo roleInfo)	{
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("roleId", roleInfo.getRoleId());
		editor.putInt("serverId", roleInfo.getServerId());
		editor.putString("serverName",roleInfo.getServerName());
		editor.putString("gameRole", roleInfo.getGameRole());
		editor.putInt("roleLevel", roleInfo.getRoleLevel());
		// The request is built from what was just committed. A null role ID or name removes that
		// key, because putString with null acts as remove, so it is read back as "".
		editor.commit();
		
		RoleInfoParams params = new RoleInfoParams();
		// If no login has stored a token yet, the token is sent as "".
		params.setToken(sharedPreferences.getString("token", ""));
		params.setRole_id(sharedPreferences.getString("roleId", ""));
		params.setRole_leve(sharedPreferences.getInt("roleLevel", 1));
		params.setRole_name(sharedPreferences.getString("gameRole", ""));
		params.setServer_id(sharedPreferences.getInt("serverId", 1));
		params.setServer_name(sharedPreferences.getString("serverName", ""));
		
	    String encryptSign = DesTool.getSign(context,GsonUtils.GsonString(params),sharedPreferences);
		// The sign is computed over the serialized params and appended to the endpoint URL, and
		// the same params are posted as the JSON body.
		HttpTool.getInstance().postJson(StaticVariable.PASS_SER+encryptSign, GsonUtils.GsonString(params), PassInfoImpl.this);
	}

	@Override
	public void onHttpStart(int channel) {
		
	}

	@Override
	public void onHttpSuccess(int channel, String responseStr) {
		getPassDataSuccess(responseStr);
	}

	@Override
	public void onHttpError(int channel, String errorString) {
		// A network failure is only logged; the upload is not retried and the game is not told.
		LogUtils.i(StatusCode.LOG_LEVEL_TOP,"上传游戏角色信息失败>>>>>>>>>>>>>>");
	}
	
	protected void getPassDataSuccess(String resultString)	{
    	/** 上传角色信息返回值 */
        LogUtils.i(StatusCode.LOG_LEVEL_COMMON,"上传游戏信息back>>>>>>>>>>"+resultString);
        BaseBean bean = GsonUtils.GsonToBean(resultString, BaseBean.class);
    	// An errno other than 1 or 2 is logged as a failed upload.
    	if( bean.errno == 1 )	{
    		LogUtils.i(StatusCode.LOG_LEVEL_TOP,"上传游戏角色信息成功>>>>>>>>>>>>>>");
    	}else if( bean.errno == 2)	{
    		//显示重新登录对话框
      		Helper.showTokenErro2(context);	
    	}else	{
    		LogUtils.i(StatusCode.LOG_LEVEL_TOP,"上传游戏角色信息失败>>>>>>>>>>>>>>");
    	}
	}
}
