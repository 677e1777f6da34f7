/*
 * Posts JSON bodies through HttpURLConnection, one new background thread per request, and reports
 * to an HttpCallBackListener under a caller-chosen request code. onHttpStart runs at once on the
 * calling thread. Success and error are posted through a Handler on the main looper, so those
 * callbacks run on the main thread. One lazily created instance is shared through getInstance.
 */
package com.belrotec.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.belrotec.sdk.inter.HttpCallBackListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTool 
{
	private Handler handler;
	public static HttpTool instance=null;
	
	public HttpTool()
	{
		handler=new Handler(Looper.getMainLooper());
	}
	
	public static HttpTool getInstance()
	{
		if(instance==null)
		{
			instance=new HttpTool();
		}
		return instance;
	}
	
	public void postJson(String url,String params,HttpCallBackListener callback)
	{
		// -1 is the request code used when the caller supplies none.
		postJson(-1, url, params, callback);
	}
	
	public void postJson(int requestCode,String url,String params,HttpCallBackListener callback)
	{
		postURL(requestCode, url, params, callback);
	}
	
	private void  postURL(final int requestCode,final String url, final String json,
			final HttpCallBackListener callback) {
		// The start callback fires before the null check, so a null url still produces a start and
		// then an error callback.
		OnStart(requestCode, callback);
		if (url == null) {
			OnError(requestCode, callback, "url is null");
		}else {
			// Network work is not allowed on Android's main thread, so the connection, write and
			// read all happen on this worker.
			new Thread(new Runnable() {
				@Override
				public void run() 
				{
					try {
						HttpURLConnection httpURLConnection = getHttpURLConnection(
								url, "POST");
						httpURLConnection.setDoOutput(true);
						httpURLConnection.setUseCaches(false);
						OutputStream outputStream = httpURLConnection
								.getOutputStream();
						// The body bytes come from getBytes, which uses the platform default
						// charset.
						outputStream.write(json.getBytes());
						outputStream.flush();
						outputStream.close();
						final String data = commonGetResult(httpURLConnection);
						if (data == null) {
							OnError(requestCode, callback, "data is null");
						} else {
							onSuccess(requestCode, callback, data);
						}
					} catch (IOException e) {
						// Any IOException, including connect timeouts and error statuses thrown by
						// getInputStream, is reported with the fixed message "IOException".
						OnError(requestCode, callback, "IOException");
					}
				}
			}).start();
		}
	}
	
	private HttpURLConnection getHttpURLConnection(String url, String requestWay) throws IOException
	{
		URL mUrl = new URL(url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) mUrl
				.openConnection();
		httpURLConnection.setRequestMethod(requestWay);
		httpURLConnection.setRequestProperty("Charset", "UTF-8");
		// Only connecting is limited, to 10000 ms; reading keeps the connection's default timeout.
		httpURLConnection.setConnectTimeout(10000);
		return httpURLConnection;
	}
	
	private String commonGetResult(HttpURLConnection httpURLConnection) throws IOException
	{
		if(httpURLConnection != null)
		{
			// Decodes as UTF-8; readLine strips line breaks, so a multi-line response is returned
			// joined into one line.
			BufferedReader br = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"), 8 * 1024);
			StringBuffer resultBuffer = new StringBuffer("");
			String line = "";
			while ((line = br.readLine()) != null) {
				resultBuffer.append(line);
			}
			br.close();
			return resultBuffer.toString();
		}else
		{
			return null;
		}
		
	}
	
	/**
	 * Unlike the other two callbacks, this one calls the listener directly on whichever thread
	 * called postJson.
	 */
	public void OnStart(final int requestCode,HttpCallBackListener callBack)
	{
		if(callBack!=null)
		{
			callBack.onHttpStart(requestCode);
		}
	}
	
	public void onSuccess(final int requestCode,final HttpCallBackListener callBack,final String data)
	{
		if(callBack!=null)
		{
			// Posting moves the callback from the worker thread onto the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onHttpSuccess(requestCode, data);
				}
			});
		}
	}
	
	public void OnError(final int requestCode,final HttpCallBackListener callBack,final String msg)
	{
		if(callBack!=null)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onHttpError(requestCode, msg);
				}
			});
			
		}
	}
}
