/*
 * Builds the payment string from the order info and a URL-encoded signature, runs PayTask on a new
 * thread, and posts the outcome to the payment screen's handler. A resultStatus of 9000 counts as
 * success. Any other value, including a missing field, is sent as failure.
 */
package com.belrotec.sdk.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.belrotec.sdk.activity.PayActivity;
import com.belrotec.sdk.tools.LogUtils;
import com.belrotec.sdk.tools.StatusCode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝支付：把订单信息和签名拼成支付串，交给支付宝SDK，结果发给支付界面
 */
public class AlixPay {
	
	private Activity activity;
	
	private String orderInfo;
	
	private String sign;
	
	public AlixPay(Activity activity,String orderInfo,String sign){
		this.activity=activity;
		this.orderInfo=orderInfo;
		this.sign=sign;
	}
	
	public void pay(){
		String encodedSign=sign;
		try {
			// If UTF-8 encoding throws, the unencoded signature is kept.
			encodedSign=URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo=orderInfo+"&sign=\""+encodedSign+"\"&sign_type=\"RSA\"";
		// PayTask.pay blocks until the payment ends, so it runs off the calling thread, and the
		// handler carries the result back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result=new PayTask(activity).pay(payInfo, true);
				LogUtils.i(StatusCode.LOG_LEVEL_TOP, "支付宝支付结果>>>>"+result);
				if("9000".equals(getResultStatus(result))) PayActivity.PayAct.pHandler.sendEmptyMessage(PayActivity.PAY_RESULT_SUCCESS);
				else PayActivity.PayAct.pHandler.sendEmptyMessage(PayActivity.PAY_RESULT_FAIL);
			}
		}).start();
	}
	
	/** 取出 resultStatus={...} 中的值 */
	private static String getResultStatus(String result){
		for(String part:result.split(";")){
			// For example, the part resultStatus={9000} yields 9000. Parts with other prefixes are
			// skipped.
			if(part.startsWith("resultStatus=")) return part.substring("resultStatus={".length(), part.lastIndexOf("}"));
		}
		return "";
	}
}
