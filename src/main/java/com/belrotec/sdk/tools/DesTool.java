package com.belrotec.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 请求签名
 */
public class DesTool {
	// Sign scheme: lowercase hex MD5 of (exact JSON body + app key), app key = preference app_key, else config appKey.
	public static String getSign(Context context, String json, SharedPreferences shared) {
		// A stored app_key wins. The config key is read only when none is stored, and changing the
		// key changes every signature.
		return Tool.Md5(json + shared.getString("app_key", Tool.getConfigKey(context, "appKey")));
	}
}
