/*
 * Runs three server calls: fetching float-window data, fetching the device's account list and
 * uploading role information. Each task builds a params object from saved preferences, turns it
 * into JSON with GsonUtils, signs that JSON with DesTool and posts it through HttpTool with a
 * request code, using itself as the listener. HttpTool delivers replies on the main thread to
 * onHttpSuccess or onHttpError, which use the code to pick the handler. Results go back into the
 * "belrotec_sdk_info" preferences. A single lazily created instance and static account lists are
 * shared across the process.
 */
package com.belrotec.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.bean.BaseBean;
import com.belrotec.sdk.bean.DevAccountsBean;
import com.belrotec.sdk.bean.FloatBean;
import com.belrotec.sdk.bean.RoleInfo;
import com.belrotec.sdk.inter.HttpCallBackListener;
import com.belrotec.sdk.params.ComParams;
import com.belrotec.sdk.params.DevAccountsParams;
import com.belrotec.sdk.params.RoleInfoParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InterTool implements HttpCallBackListener
{
	/**初始化*/
	private static final int REQUEST_INIT = 0;
	/**悬浮窗*/
	private static final int REQUEST_FLOAT=1;
	/**请求登录列表*/
	private static final int REQUEST_ACCOUNT=2;
	/**上传角色信息*/
	private static final int REQUEST_PASS=3;
	
	/**
	 * Built from the first Activity passed to getInstance; later calls return it unchanged and
	 * ignore their argument.
	 */
	public static InterTool instance = null;
	public Activity context;
	/**
	 * Opened once, in the constructor, from the first Activity's private "belrotec_sdk_info" file;
	 * every task below reads and writes this store.
	 */
	public SharedPreferences sharedPreferences;
	
	public static String stringlist;
	/**
	 * Static, so entries appended by getAccount stay for the life of the process, whichever
	 * instance adds them.
	 */
	public static List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	public static List<HashMap<String, String>> slist = new ArrayList<HashMap<String, String>>();
	
	public String pUrl,cUrl,eUrl;
	InterTool(Activity context)
	{
		this.context=context;
		sharedPreferences=context.getSharedPreferences("belrotec_sdk_info", Context.MODE_PRIVATE);
	}
	
	public static InterTool getInstance(Activity context)
	{
		if (instance == null)
		{
			instance = new InterTool(context);
		}
		return instance;
	}
	
	
	//------------------------------悬浮窗------------------------------
	public void getFloatParams(Activity context)
	{
		LogUtils.i(StatusCode.LOG_LEVEL_TOP,"获取悬浮窗信息>>>>>>>");
		// Replaces the stored Activity, so signing and showing the float view use the caller's
		// current one.
		this.context=context;
		getFloatParamsTask();
	}
	
	private void getFloatParamsTask()
	{
		ComParams comParams=new ComParams();
		// An empty token is sent when none has been saved.
		comParams.setToken(sharedPreferences.getString("token", ""));
		
		// DesTool signs the exact JSON that is also sent as the body, and the sign is appended to
		// the FLOAT_PARAMS URL; body and sign must come from the same serialization.
		String signString = DesTool.getSign(context, GsonUtils.GsonString(comParams), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_FLOAT,StaticVariable.FLOAT_PARAMS+ signString, GsonUtils.GsonString(comParams), this);
	}
	
	protected void getFloatDataSuccess(String data)
	{
		SharedPreferences.Editor editor=sharedPreferences.edit();
		// errno "1" means success; any other value only logs the message, and the float view is
		// shown in both branches.
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1")) 
		{
			// Each stored time is compared with the server's, and a newer server time sets a red
			// flag to 1. For example, a stored "100" and a recommand_time of 120 set isred. Flags
			// are only set here, never cleared.
			FloatBean floatBean = GsonUtils.GsonToBean(data, FloatBean.class);
			//推荐游戏
			if (Integer.parseInt(sharedPreferences.getString("recommend_update_time", "0")) < floatBean.data.recommand_time) 
			{
				editor.putInt("isred", 1);
			}
			//公告
			if (Integer.parseInt(sharedPreferences.getString("ac_update_time", "0")) < floatBean.data.last_news) 
			{
				editor.putInt("isred_ac", 1);
			}
			//礼包
			if (Integer.parseInt(sharedPreferences.getString("peck_update_time", "0")) < floatBean.data.last_gift) 
			{
				editor.putInt("isred_peck", 1);
			}
			
			// Unlike the other checks, any change in last_message sets isred_mes, not only a newer
			// value.
			if (sharedPreferences.getInt("message_update_time", 0)!= floatBean.data.last_message) 
			{
				editor.putInt("isred_mes", 1);
			}
			
			if (sharedPreferences.getInt("service_update_time", 0)< floatBean.data.last_service_message) 
			{
				editor.putInt("isred_kf", 1);
			}
			
			// Times are saved after the comparisons, so the next reply flags only what changed
			// since this one. The message and service times are ints and the other three are
			// Strings; each key must keep the type it is read back with.
			editor.putInt("message_update_time",floatBean.data.last_message);
			editor.putInt("service_update_time",floatBean.data.last_service_message);
			editor.putString("recommend_update_time",String.valueOf(floatBean.data.recommand_time));
			editor.putString("ac_update_time",String.valueOf(floatBean.data.last_news));
			editor.putString("peck_update_time",String.valueOf(floatBean.data.last_gift));
			editor.commit();
			
			BelroTec.getInstance(context).showFloatView();
		}else
		{
			LogUtils.i(StatusCode.LOG_LEVEL_TOP,"FloatParamsTask:"+ GsonUtils.getNoteGsonString(data, "msg"));
			BelroTec.getInstance(context).showFloatView();
			
		}
	}
	
	
	//------------------------------获取设备账号列表------------------------------
	public void doGetAccountList(Context context)
	{	
		// The server is asked only when no userlist has ever been saved; otherwise the saved
		// string is just loaded into the static stringlist.
		stringlist = sharedPreferences.getString("userlist", null);

		if (stringlist == null)
		{
			doGetAccountTask();
		}
	}
	
	private void doGetAccountTask() 
	{
		DevAccountsParams params = new DevAccountsParams();
		// Each field uses the saved preference and falls back to the configured or computed value;
		// Java evaluates that fallback call even when a saved value exists.
		params.setChannel_ad_id(sharedPreferences.getInt("channel_ad_id",Tool.getConfigId(context, "channelAdId")));
		params.setRandom_id(sharedPreferences.getString("random_id", ApkInfo.getRandomId(context, sharedPreferences)));
		params.setImei(sharedPreferences.getString("imei", ApkInfo.getImei(context)));
		params.setMac(sharedPreferences.getString("mac", ApkInfo.getMac(context)));
		
		// As with the float request, the sign of the JSON goes into the URL and the same JSON is
		// the body.
		String signString = DesTool.getSign(context, GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_ACCOUNT,StaticVariable.GET_ACCOUNTS+ signString, GsonUtils.GsonString(params), this);
	}
	
	protected void getAccountDataSuccess(String data)
	{
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON,"GetAccountTask back>>>>>>>" + data);
		if (GsonUtils.getNoteGsonString(data, "errno").equals("1"))
		{
			// On success the usernames are taken from data.accounts_list; on failure only the
			// server message is logged and nothing is saved.
			DevAccountsBean devAccountsBean = GsonUtils.GsonToBean(data, DevAccountsBean.class);
			getAccount(devAccountsBean.data.accounts_list);
		}else
		{
			LogUtils.w(StatusCode.LOG_LEVEL_COMMON,"get accounts erro:"+ GsonUtils.getNoteGsonString(data, "msg"));
		}
	}
	
	private void getAccount(List<String> accounts_list) 
	{
		SharedPreferences.Editor editor=sharedPreferences.edit();
		
		// Each username is stored with an empty userpass and appended to the static list, after
		// whatever it already holds.
		for (int i = 0; i < accounts_list.size(); i++) 
		{
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("username",accounts_list.get(i));
			map.put("userpass", "");
			list.add(map);
		}
		// The whole list is saved, and its first entry becomes the default name with an empty
		// password. For example, accounts ["a","b"] save name "a" and password "".
		editor.putString("userlist", Tool.AccountList2String(list));
		if (list.size() > 0) 
		{
			editor.putString("name", list.get(0).get("username"));
			editor.putString("password", list.get(0).get("userpass"));
		}
		editor.commit();
	}
	
	//------------------------------上传角色信息------------------------------
	public void setRoleInfo(RoleInfo info)
	{
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString("roleId", info.getRoleId());
		editor.putInt("serverId", info.getServerId());
		editor.putString("serverName", info.getServerName());
		editor.putString("gameRole",info.getGameRole());
		editor.putInt("roleLevel", info.getRoleLevel());
		// commit writes synchronously, so doPassTask can read back the values just stored.
		editor.commit();
		doPassTask();
	}
	
	private void doPassTask()
	{
		RoleInfoParams params=new RoleInfoParams();
		params.setToken(sharedPreferences.getString("token", ""));
		params.setRole_id(sharedPreferences.getString("roleId", ""));
		// A missing level or server id defaults to 1, and the missing strings default to empty.
		params.setRole_leve(sharedPreferences.getInt("roleLevel", 1));
		params.setRole_name(sharedPreferences.getString("gameRole", ""));
		params.setServer_id(sharedPreferences.getInt("serverId", 1));
		params.setServer_name(sharedPreferences.getString("serverName", ""));
		
		String signString = DesTool.getSign(context, GsonUtils.GsonString(params), sharedPreferences);
		HttpTool.getInstance().postJson(REQUEST_PASS,StaticVariable.PASS_SER+ signString, GsonUtils.GsonString(params), this);
	}
	
	protected void getPassDataSuccess(String data)
	{
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "上传游戏信息back>>>>>>>>>>"+data);
		BaseBean bean=GsonUtils.GsonToBean(data, BaseBean.class);
		// errno 1 means the upload succeeded, 2 leads to Helper.showTokenErro2, and any other
		// value is logged as a failure.
		if (bean.errno==1)
		{
			LogUtils.i(StatusCode.LOG_LEVEL_TOP,"上传游戏角色信息成功>>>>>>>>>>>>>>");
		}else if (bean.errno==2)
		{
			Helper.showTokenErro2(context);
		}else
		{
			LogUtils.i(StatusCode.LOG_LEVEL_TOP,"上传游戏角色信息失败>>>>>>>>>>>>>>");
		}
	}
	
	//------------------------------------------------------------------
	@Override
	public void onHttpStart(int requestCode) {
	}
	
	/**
	 * Runs on the main thread through HttpTool's handler; the request code picks the handler, and
	 * codes not listed are ignored.
	 */
	@Override
	public void onHttpSuccess(int requestCode, String data) 
	{
		if (requestCode==REQUEST_FLOAT)
		{
			getFloatDataSuccess(data);
		}else if (requestCode==REQUEST_ACCOUNT)
		{
			getAccountDataSuccess(data);
		}else if (requestCode==REQUEST_PASS)
		{
			getPassDataSuccess(data);
		}
		
	}

	/**
	 * An init error clears BelroTec.hasInit and reports INIT_FAIL. A float error still shows the
	 * float view, a role upload error is logged, and an account-list error triggers nothing.
	 */
	@Override
	public void onHttpError(int requestCode, String msg) 
	{
		if (requestCode==REQUEST_INIT)
		{
			BelroTec.hasInit=false;
			BelroTec.inListener.callback(StatusCode.INIT_FAIL, "未知错误3");
		}else if (requestCode==REQUEST_FLOAT)
		{
			BelroTec.getInstance(context).showFloatView();
		}else if (requestCode==REQUEST_PASS)
		{
			LogUtils.i(StatusCode.LOG_LEVEL_TOP,"上传游戏角色信息失败>>>>>>>>>>>>>>");
		}
	}

	
}
