package com.belrotec.sdk.tools;

import org.json.JSONObject;

/**
 * 构造签名请求体的json对象
 */
public class MyJSONObject extends JSONObject {
}
