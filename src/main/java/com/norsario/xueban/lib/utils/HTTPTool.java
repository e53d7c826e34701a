/*
 * Sends one HTTP GET or POST through the Apache client, with 5-second connect and read timeouts,
 * and returns the body of a 200 response; three Android connectivity checks sit alongside.
 * getEntity builds and runs the request. getBytes, both getString overloads and getStream each
 * call it and only convert the entity, so they return null whenever it does, which is for any
 * status other than 200. Each request gets its own client, so nothing is kept between calls. The
 * connectivity checks each query the ConnectivityManager obtained from the Context they are given.
 */
package com.norsario.xueban.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HTTPTool {

	/**
	 * Values for the GETOrPOST argument of every request method; getEntity switches on them.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	// 客户端连接超时
	private static final int REQUEST_TIMEOUT = 5 * 1000;
	// 服务器端响应超时
	private static final int SO_TIMEOUT = 5 * 1000;

	/**
	 * 根据URL和参数获取HttpEntity对象
	 * 
	 * @param urlString
	 *            请求地址
	 * @param params
	 *            参数
	 * @param GETOrPOST
	 *            请求方式
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public static HttpEntity getEntity(String urlString,
			ArrayList<BasicNameValuePair> params, int GETOrPOST)
			throws ClientProtocolException, IOException {
		// Stays null unless the status is 200, so callers see a non-200 reply as null, not as an
		// exception.
		HttpEntity entity = null;
		// 定义HttpParams
		BasicHttpParams httpPrams = new BasicHttpParams();

		// 设置请求超时5秒
		HttpConnectionParams.setConnectionTimeout(httpPrams, REQUEST_TIMEOUT);

		// 设置等待请求时间
		HttpConnectionParams.setSoTimeout(httpPrams, SO_TIMEOUT);

		// 实例化HttpClient
		HttpClient httpClient = new DefaultHttpClient(httpPrams);

		// 定义HttpUriRequest对象
		HttpUriRequest request = null;
		// 两种请求方式
		StringBuilder sb = new StringBuilder(urlString);
		switch (GETOrPOST) {
		case GET:
			// Names and values are appended URL-encoded in UTF-8. For example, [(a,1),(b,x y)] on
			// "u" gives "u?a=1&b=x+y".
			if (params != null && !params.isEmpty()) {
				sb.append('?');
				for (BasicNameValuePair p : params) {
					sb.append(URLEncoder.encode(p.getName(), "utf-8"))
							.append('=')
							.append(URLEncoder.encode(p.getValue(), "utf-8"))
							.append('&');
				}
				// Removes the trailing '&' the loop leaves. It runs only when at least one pair
				// was appended, so the '?' is never removed.
				sb.deleteCharAt(sb.length() - 1);
			}
			request = new HttpGet(sb.toString());
			break;
		case POST:
			// POST keeps the URL as given and sends the pairs as a UTF-8 form body; with null
			// params the POST has no body.
			request = new HttpPost(urlString);
			if (params != null) {
				UrlEncodedFormEntity postentity = new UrlEncodedFormEntity(
						params, "utf-8");
				((HttpPost) request).setEntity(postentity);
			}
			break;
		}
		HttpResponse response = httpClient.execute(request);
		// Any other status, such as 404 or 500, leaves entity null.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			entity = response.getEntity();
		}
		return entity;
	}

	/**
	 * 根据URL和参数获取byte[]
	 * 
	 * @param urlString
	 * @param params
	 * @param GETOrPOST
	 * @return
	 * @throws IOException
	 */
	public static byte[] getBytes(String urlString,
			ArrayList<BasicNameValuePair> params, int GETOrPOST)
			throws IOException {
		byte[] b = null;
		HttpEntity entity = getEntity(urlString, params, GETOrPOST);
		if (entity != null) {
			// Reads the whole body into memory.
			b = EntityUtils.toByteArray(entity);
		}
		return b;
	}

	/**
	 * 根据URL和参数获取String
	 * 
	 * @param urlString
	 * @param params
	 * @param GETOrPOST
	 * @return
	 * @throws IOException
	 * @throws ParseException
	 */
	public static String getString(String urlString,
			ArrayList<BasicNameValuePair> params, int GETOrPOST)
			throws ParseException, IOException {
		String string = null;
		HttpEntity entity = getEntity(urlString, params, GETOrPOST);
		if (entity != null) {
			// Decodes with the charset named in the response's Content-Type, or ISO-8859-1 when
			// none is named.
			string = EntityUtils.toString(entity);
		}
		return string;
	}

	/**
	 * 根据URL和参数获取String
	 * 
	 * @param urlString
	 * @param params
	 * @param GETOrPOST
	 * @param encode
	 *            特殊编码方式
	 * @return
	 * @throws IOException
	 */
	public static String getString(String urlString,
			ArrayList<BasicNameValuePair> params, int GETOrPOST, String encode)
			throws IOException {
		String string = null;
		HttpEntity entity = getEntity(urlString, params, GETOrPOST);
		if (entity != null) {
			// encode is used only when the response names no charset of its own.
			string = EntityUtils.toString(entity, encode);
		}
		return string;
	}

	/**
	 * 根据URL和参数获取InputStream
	 * 
	 * @param urlString
	 * @param params
	 * @param GETOrPOST
	 * @return
	 * @throws IOException
	 */
	public static InputStream getStream(String urlString,
			ArrayList<BasicNameValuePair> params, int GETOrPOST)
			throws IOException {
		InputStream stream = null;
		HttpEntity entity = getEntity(urlString, params, GETOrPOST);
		if (entity != null) {
			// The stream reads the body from the live response, so the caller consumes and closes
			// it.
			stream = entity.getContent();
		}
		return stream;
	}

	/**
	 * 检查是否联通Internet
	 */
	public static boolean isConnectInternet(Context ct) {
		ConnectivityManager conManager = (ConnectivityManager) ct
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/** 检查网络是否连通 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}

	/** 判断wifi是否连接 */
	public static boolean isWifiConnected(Context mContext) {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Asks about the Wi-Fi network specifically, whatever network is currently active.
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo.isConnected();
	}
}
