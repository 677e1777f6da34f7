/*
 * Holds static helpers. One group ends a login session and records download ids in the
 * StatusCode.DATA_KEY preferences, the same file the screenshot reads its account name from.
 * Others read MetaConfig values, hash with MD5, convert the account list with Gson, query the
 * screen, URL-encode, mask the middle of a string and save a screenshot.
 */
package com.belrotec.sdk.tools;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.URLUtil;

import com.belrotec.sdk.BelroTec;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;

/**
 * 通用工具
 */
public class Tool {

	/** 结束登录会话：清除token、登录签名和时间戳，保留已保存的帐号 */
	public static void resetData() {
		BelroTec.hasLogin = false;
		BelroTec.loginTokenValid = false;
		SharedPreferences.Editor editor = BelroTec.instance.context
				.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE).edit();
		// Only these three keys are removed; every other entry in the file stays.
		editor.remove("token");
		editor.remove("login_sign");
		editor.remove("login_tstamp");
		// commit writes synchronously, so the keys are gone when this returns.
		editor.commit();
	}

	/** 配置文件中的整数值 */
	public static int getConfigId(Context context, String name) {
		return MetaConfig.instance(context).getInt(name);
	}

	/** 配置文件中的字符串值 */
	public static String getConfigKey(Context context, String name) {
		return MetaConfig.instance(context).getString(name);
	}

	/** 小写十六进制MD5 */
	public static String Md5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff turns the signed byte into 0-255 and %02x pads it to two digits, so
				// byte -1 gives "ff" and the 16-byte digest gives 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A missing algorithm or charset is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/** 帐号列表转为字符串保存 */
	public static String AccountList2String(List<HashMap<String, String>> list) {
		return new Gson().toJson(list);
	}

	/** 字符串还原为帐号列表 */
	public static List<HashMap<String, String>> String2AccountList(String str) {
		// The anonymous TypeToken keeps the generic type, so Gson builds a list of HashMaps.
		return new Gson().fromJson(str, new TypeToken<List<HashMap<String, String>>>() {}.getType());
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getSreenWith(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** URL编码(UTF-8) */
	public static String doEncode(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			// On failure the input comes back unencoded.
			return str;
		}
	}

	/** 隐藏中间n位，如 138****5678 */
	public static String replaceString(String str, int n) {
		// Strings no longer than n come back unmasked.
		if (str.length() <= n) {
			return str;
		}
		// For "13812345678" (11 characters) and n = 4, start = (11 - 4) / 2 = 3, giving "138" +
		// "****" + substring(7) = "5678".
		int start = (str.length() - n) / 2;
		StringBuilder sb = new StringBuilder(str.substring(0, start));
		for (int i = 0; i < n; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(start + n)).toString();
	}

	/** 用系统下载管理下载，下载id按 String.valueOf(id) 保存，供 IgwReceiver 安装 */
	public static long download(Context context, String url) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// The file name is guessed from the URL alone.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, null, null));
		long id = manager.enqueue(request);
		SharedPreferences.Editor editor = context.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE).edit();
		// The id is keyed by its own decimal string, e.g. id 42 is stored as "42" -> 42.
		editor.putLong(String.valueOf(id), id);
		editor.commit();
		LogUtils.i(StatusCode.LOG_LEVEL_COMMON, "download id>>>>>>" + id);
		return id;
	}

	/** 截取当前界面(新帐号的帐号密码)保存到相册 */
	public static void GetandSaveCurrentImage(Activity activity) {
		try {
			View view = activity.getWindow().getDecorView();
			// Uses the decor view's current size, so the window must be laid out; a zero size
			// makes createBitmap throw, which the catch logs.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			dir.mkdirs();
			String name = activity.getSharedPreferences(StatusCode.DATA_KEY, Context.MODE_PRIVATE).getString("name", "");
			// The same saved name gives the same file, so a later screenshot overwrites it.
			File file = new File(dir, "belrotec_" + name + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ToastTool.showToast(activity, "帐号密码截图已保存到相册：" + file.getName(), StatusCode.TOAST_SHOW_TIME);
		} catch (Exception e) {
			LogUtils.w(StatusCode.LOG_LEVEL_TOP, "GetandSaveCurrentImage error>>>>>>" + e);
		}
	}
}
