/*
 * Wraps one shared Gson instance for converting objects to and from JSON. Its key lookup reads one
 * top-level key and never throws.
 */
package com.belrotec.sdk.tools;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Gson 工具
 */
public class GsonUtils {
	/**
	 * Gson instances are thread-safe, so one static instance serves all callers.
	 */
	private static Gson gson = new Gson();

	/** 对象转为json */
	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	/** json转为对象 */
	public static <T> T GsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	/** 取json中某个键的值的文本："errno":1 得 "1"，对象得其json，没有该键或json时得 "" */
	public static String getNoteGsonString(String json, String key) {
		try {
			JsonObject object = JsonParser.parseString(json).getAsJsonObject();
			JsonElement element = object.get(key);
			if (element == null || element.isJsonNull()) {
				return "";
			}
			// For example, {"ok":true} with key ok gives "true", and {"data":[1,2]} with key data
			// gives "[1,2]".
			return element.isJsonPrimitive() ? element.getAsString() : element.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
