/*
 * Reads device and app identifiers. The IMEI, MAC and version lookups return "" instead of
 * throwing when the system refuses the request or lacks the value. The random id is generated once
 * and stored in the SharedPreferences that the caller passes in.
 */
package com.belrotec.sdk.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备及应用信息
 */
public class ApkInfo {

	/** 设备随机id，只生成一次，保存为 random_id */
	public static String getRandomId(Context context, SharedPreferences shared) {
		// The first call stores a 32-character hex string, a UUID without its dashes. Later calls
		// return that string until the preference is cleared.
		String id = shared.getString("random_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is saved before it is returned.
			shared.edit().putString("random_id", id).commit();
		}
		return id;
	}

	/** imei，系统拒绝时为空 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getImei(Context context) {
		try {
			// Without phone-state permission this throws a SecurityException, which the catch
			// turns into "".
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** mac地址，系统拒绝时为空 */
	@SuppressLint("HardwareIds")
	public static String getMac(Context context) {
		try {
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			// The fixed value compared here is reported as "", the same as null.
			return mac == null || mac.equals("02:00:00:00:00:00") ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** 游戏版本号(versionName) */
	public static String getGameVersion(Context context) {
		try {
			// A failed lookup gives "", while an unset versionName is returned as null.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
