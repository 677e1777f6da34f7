/*
 * Shared errno and msg fields; the bind-phone code treats errno 1 as success and 2 as a token
 * error.
 */
package com.belrotec.sdk.bean;

/**
 * http请求返回bean基类
 */

public class BaseBean {
	public int errno;
	public String msg;
}
