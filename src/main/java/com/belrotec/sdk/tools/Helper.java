/*
 * Static helpers shared across the SDK screens: resource ids looked up by name, startup
 * configuration and update prompts, login and logout dialogs, the saved-account popup, service and
 * exit dialogs, and payment helpers. Session and init flow goes through static state on BelroTec:
 * hasInit, hasLogin and the listeners. The dialogs here call those listeners without null checks,
 * so they must be set first. Payment dialogs post results to PayActivity.PayAct's handler, which
 * must exist while a payment is open.
 */
package com.belrotec.sdk.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrotec.sdk.BelroTec;
import com.belrotec.sdk.activity.FloatActivity;
import com.belrotec.sdk.activity.PayActivity;
import com.belrotec.sdk.adapter.MapListAdapter;
import com.belrotec.sdk.bean.PayListBean;
import com.belrotec.sdk.fragment.LoginFragment;
import com.belrotec.sdk.impl.InitImpl;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 资源查找、配置读取、对话框及支付网页
 */
public class Helper {

	/** 更新类型: 1 可选更新, 2 强制更新 */
	public static final int UPDATE_FORCE = 2;

	/**
	 * getIdentifier resolves a name in the app's own package and returns 0 when nothing matches.
	 * The id and drawable lookups below work the same way.
	 */
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getResId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int getResDraw(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	/** 加载框，由调用者关闭 */
	public static Dialog loadingDialog(Activity activity, String msg) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(msg);
		// Back presses do not close this dialog, so every path that opens it must reach dismiss.
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	//------------------------------初始化------------------------------
	/** 读取打包配置，保存appKey和渠道id，获取设备账号并请求初始化 */
	public static void getPackConfigure(Activity activity) {
		MetaConfig config = MetaConfig.instance(activity);
		// With no config JSON, init fails at once: hasInit is cleared, the init listener gets
		// INIT_FAIL, and nothing below runs.
		if (config.getJson() == null) {
			LogUtils.e(StatusCode.LOG_LEVEL_TOP, "getPackConfigure:未找到配置文件>>>>");
			BelroTec.hasInit = false;
			BelroTec.inListener.callback(StatusCode.INIT_FAIL, "初始化失败，未找到配置文件");
			return;
		}
		SharedPreferences sp = activity.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE);
		// There is no active network when this is null, so net_type is stored as null.
		NetworkInfo net = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// App key, channel id and device data are committed synchronously before the two requests
		// below start.
		sp.edit().putString("app_key", config.getString(StatusCode.CONFIG_NAME_APPKEY))
				.putInt("channel_ad_id", config.getInt(StatusCode.CONFIG_NAME_CHANNELID))
				.putString("brand", Build.BRAND).putString("model", Build.MODEL)
				.putString("os_version", Build.VERSION.RELEASE)
				.putString("net_type", net == null ? null : net.getTypeName()).commit();
		InterTool.getInstance(activity).doGetAccountList(activity);
		InitImpl.getInstance(activity).doUnionInit();
	}

	/** 后台要求更新且版本高于游戏的versionCode */
	@SuppressWarnings("deprecation")
	public static boolean checkUpdate(Context context, int update, int update_version) {
		// If the package lookup fails, versionCode stays 0, so any positive update_version counts
		// as newer.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// For example, update 1 with update_version 12 and an installed versionCode of 10 gives
		// true. Update 0 always gives false.
		return update != 0 && update_version > versionCode;
	}

	public static void update(final Activity activity, int update, String notice, final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("版本更新").setMessage(notice)
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ToastTool.showToast(activity, "开始下载新版本，可到手机的“下载管理”中查看任务.", StatusCode.TOAST_SHOW_TIME);
						Tool.download(activity, url);
					}
				});
		// A forced update (2) offers only the download button on a dialog that cannot be
		// cancelled, so init does not complete from this dialog. Any other value adds a later
		// button that sets hasInit and reports INIT_SUCCESS.
		if (update != UPDATE_FORCE) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BelroTec.hasInit = true;
					BelroTec.inListener.callback(StatusCode.INIT_SUCCESS, "初始化成功");
				}
			});
		}
		builder.show();
	}

	//------------------------------YSDK登录------------------------------
	public static void showLoginDialog(Activity activity) {
		// Only starts a QQ or WeChat login; no result is read here. Backing out clears hasLogin
		// and reports a failed login to the user listener.
		new AlertDialog.Builder(activity).setTitle("请选择登录方式")
				.setPositiveButton("QQ登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						YSDKApi.login(ePlatform.QQ);
					}
				})
				.setNegativeButton("微信登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						YSDKApi.login(ePlatform.WX);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						BelroTec.hasLogin = false;
						BelroTec.userListener.onLoginFailed("用户取消登录");
					}
				}).show();
	}

	/** YSDK登录记录的帐号类型 */
	public static String getLoginType() {
		// Any recorded platform other than QQ, or no record at all, gives "wx".
		UserLoginRet ret = new UserLoginRet();
		int platform = YSDKApi.getLoginRecord(ret);
		return platform == ePlatform.QQ.val() ? "qq" : "wx";
	}

	//------------------------------登录过期、切换帐号------------------------------
	private static void endSession(Activity activity) {
		// Clears the stored session data, closes the float view, then reports the logout to the
		// game, in that order.
		Tool.resetData();
		BelroTec.getInstance(activity).closeFloatView();
		BelroTec.userListener.onLogout();
	}

	/**
	 * canCancel both allows back and adds a cancel button. finish decides whether the host
	 * activity closes after logging out.
	 */
	private static void showLogoutDialog(final Activity activity, String msg, boolean canCancel, final boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg)
				.setCancelable(canCancel)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						endSession(activity);
						if (finish) activity.finish();
					}
				});
		if (canCancel) builder.setNegativeButton("取消", null);
		builder.show();
	}

	/** 登录过期，关闭当前SDK界面 */
	public static void showTokenErro(Activity activity) {
		// The user must confirm this dialog, which ends the session and closes this activity.
		showLogoutDialog(activity, "登录已过期，请重新登录", false, true);
	}

	public static void showTokenErro2(Activity context) {
		// Same expired-login prompt, but the host activity stays open after logout.
		showLogoutDialog(context, "登录已过期，请重新登录", false, false);
	}

	public static void createSwitchDialog(Activity activity, SharedPreferences sharedPreferences) {
		// Cancelling keeps the session. Confirming logs out and finishes the activity.
		showLogoutDialog(activity, "确定要注销当前帐号并切换帐号吗？", true, true);
	}

	//------------------------------多帐号列表------------------------------
	public static PopupWindow getAccountPopupWindow(final Activity activity, final SharedPreferences sharedPreferences,
			final EditText nameEdit, final EditText pwdEdit, final ImageButton moreBtn, final List<HashMap<String, String>> list) {
		View view = LayoutInflater.from(activity).inflate(getLayoutId(activity, "igw_popup_account"), null);
		ListView listView = (ListView) view.findViewById(getResId(activity, "igw_popup_account_list"));
		// The width is the name field plus the more button plus 20 px, so 600 + 80 + 20 gives 700.
		// The true argument makes the popup focusable, so it takes the back key.
		final PopupWindow popupWindow = new PopupWindow(view, nameEdit.getWidth() + moreBtn.getWidth() + 20,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background lets outside touches dismiss the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
		final BaseAdapter adapter = new MapListAdapter(activity, list) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row, and a deletion triggers notifyDataSetChanged. So
				// each delete handler holds the position its row was last drawn at.
				View row = LayoutInflater.from(activity).inflate(getLayoutId(activity, "igw_popup_account_item"), parent, false);
				((TextView) row.findViewById(getResId(activity, "igw_popup_account_name"))).setText(list.get(position).get("username"));
				row.findViewById(getResId(activity, "igw_popup_account_delete")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes the account from the caller's own list, saves the shortened list
						// under userlist, and closes the popup once the list is empty.
						list.remove(position);
						sharedPreferences.edit().putString("userlist", Tool.AccountList2String(list)).commit();
						notifyDataSetChanged();
						if (list.size() == 0) popupWindow.dismiss();
					}
				});
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				nameEdit.setText(list.get(position).get("username"));
				nameEdit.setSelection(nameEdit.getText().length());
				// Stored passwords are encrypted locally, and the chosen one is decrypted into the
				// password field.
				pwdEdit.setText(AESHelper.decryptLocal(list.get(position).get("userpass"), activity, sharedPreferences));
				popupWindow.dismiss();
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal path, whether picking, deleting the last entry or an outside
				// touch, resets the icon and sets LoginFragment.more to true.
				moreBtn.setImageResource(getResDraw(activity, "igw_more_press"));
				LoginFragment.more = true;
			}
		});
		return popupWindow;
	}

	//------------------------------用户协议、客服------------------------------
	public static void createServiceDialog(Activity activity, SharedPreferences sharedPreferences) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getLayoutId(activity, "igw_dialog_service"));
		WebView webView = (WebView) dialog.findViewById(getResId(activity, "igw_dialog_service_web"));
		// A plain WebViewClient keeps link navigation inside the dialog instead of handing it to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(sharedPreferences.getString("agreement_url", ""));
		dialog.findViewById(getResId(activity, "igw_dialog_service_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/** 打开客服QQ聊天，未安装QQ时提示QQ号 */
	public static void startQQ(Activity activity, SharedPreferences sharedPreferences) {
		String qq = sharedPreferences.getString("qq", "");
		try {
			// This only checks that the package is installed. If it is missing,
			// NameNotFoundException makes the user see the number in a toast instead.
			activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
		} catch (PackageManager.NameNotFoundException e) {
			ToastTool.showToast(activity, "未安装QQ，请添加客服QQ：" + qq, StatusCode.TOAST_SHOW_TIME);
		}
	}

	//------------------------------摇一摇、退出------------------------------
	@SuppressWarnings("deprecation")
	public static void openShakeFloat(Activity activity, Vibrator vibrator) {
		// Does nothing until a login has succeeded. After that it vibrates for 200 ms and opens
		// user-center page 0.
		if (BelroTec.hasLogin) {
			vibrator.vibrate(200);
			FloatActivity.show(activity, 0);
		}
	}

	public static void showUnionExitDialog(Activity activity) {
		// The dialog cannot be cancelled, so each showing ends in exactly one callback: EXIT_GAME
		// or CONTINUE_GAME.
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出游戏吗？").setCancelable(false)
				.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BelroTec.exitListener.callback(StatusCode.EXIT_GAME, "exit game");
					}
				})
				.setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BelroTec.exitListener.callback(StatusCode.CONTINUE_GAME, "continue game");
					}
				}).show();
	}

	public static void showYsdkExitDialog(Activity context) {
		showUnionExitDialog(context);
	}

	//------------------------------支付------------------------------
	/** 订单已支付 */
	public static void showPaySuccess(Context context, int amount) {
		// PAY_STATIC_SUCCESS is reported only after the user taps the button.
		new AlertDialog.Builder(context).setTitle("提示").setMessage("该订单已支付成功，金额：" + amount + "元")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BelroTec.payListener.callback(StatusCode.PAY_STATIC_SUCCESS);
					}
				}).show();
	}

	/** 可用的支付方式 */
	public static List<HashMap<String, String>> getPayList(List<PayListBean.PayListItem> pay_list, List<HashMap<String, String>> list) {
		// Appends to the given list and returns that same list, keeping only items whose status is
		// 1. For example, statuses 1, 0, 1 add two maps.
		for (PayListBean.PayListItem item : pay_list) {
			if (item.status == 1) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pay_type", item.pay_type);
				map.put("pay_name", item.pay_name);
				map.put("desc", item.desc);
				list.add(map);
			}
		}
		return list;
	}

	/** 银联支付参数，表单编码 */
	public static String unionPayParams(Activity activity, String json) {
		// Joins every key as URL-encoded key=value pairs separated by &, so {"a":"1 2"} gives
		// a=1+2. On bad JSON it logs and returns whatever was built so far.
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject obj = new JSONObject(json);
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(obj.optString(key), "UTF-8"));
			}
		} catch (Exception e) {
			LogUtils.e(StatusCode.LOG_LEVEL_TOP, "unionPayParams:参数错误>>>>" + json);
		}
		return sb.toString();
	}

	/** 支付网页，到达支付结果页时通知支付界面 */
	public static Dialog creatWebViewDialog(final Activity activity, String payType, String title, String url,
			String postData, String referer) {
		LogUtils.i(StatusCode.LOG_LEVEL_TOP, "网页支付>>>>" + payType + ">>" + url);
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(getLayoutId(activity, "igw_dialog_web"));
		dialog.setCancelable(false);
		((TextView) dialog.findViewById(getResId(activity, "igw_dialog_web_title"))).setText(title);
		// A one-element array lets the anonymous listeners share one flag. The flag sends at most
		// one result even though close, page start, page finish and URL override can all fire.
		final boolean[] done = {false};
		dialog.findViewById(getResId(activity, "igw_dialog_web_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done[0] = true;
				dialog.dismiss();
				// Closing the dialog by hand is reported as a failed payment.
				PayActivity.PayAct.pHandler.sendEmptyMessage(PayActivity.PAY_RESULT_FAIL);
			}
		});
		WebView webView = (WebView) dialog.findViewById(getResId(activity, "igw_dialog_web_view"));
		webView.getSettings().setJavaScriptEnabled(true);
		// from 0: no page handler to tell; MyWebClient hands links that are not http(s) to the system
		webView.setWebViewClient(new MyWebClient(0) {
			private boolean checkResult(String u) {
				// Once a result has been sent, every later call returns true. That blocks further
				// link navigation and sends nothing more.
				if (done[0] || u == null) return done[0];
				// A URL containing /pay/result/success sends PAY_RESULT_SUCCESS, /pay/result/fail
				// sends PAY_RESULT_FAIL, and other URLs pass through.
				if (u.contains("/pay/result/success") || u.contains("/pay/result/fail")) {
					done[0] = true;
					dialog.dismiss();
					PayActivity.PayAct.pHandler.sendEmptyMessage(u.contains("/pay/result/success")
							? PayActivity.PAY_RESULT_SUCCESS : PayActivity.PAY_RESULT_FAIL);
				}
				return done[0];
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				// A matched result URL is not loaded. Other URLs fall through to MyWebClient.
				return checkResult(u) || super.shouldOverrideUrlLoading(view, u);
			}

			@Override
			public void onPageStarted(WebView view, String u, Bitmap favicon) {
				// Loads started by loadUrl or postUrl, and POST navigations, skip
				// shouldOverrideUrlLoading, so the URL is checked here and on finish as well.
				checkResult(u);
			}

			@Override
			public void onPageFinished(WebView view, String u) {
				super.onPageFinished(view, u);
				checkResult(u);
			}
		});
		// A POST body takes priority. The Referer header is sent only with a GET load.
		if (postData != null) {
			webView.postUrl(url, postData.getBytes());
		} else if (referer != null) {
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Referer", referer);
			webView.loadUrl(url, headers);
		} else {
			webView.loadUrl(url);
		}
		dialog.show();
		return dialog;
	}
}
