/*
 * Sends form-encoded POST requests through the shared OkHttpClient and turns either the JSON reply
 * or any thrown exception into an XMHttpResult. A subclass adds fields in buildParams, normally
 * through addParam, which writes each pair both to the form builder and to paramMap. createSign
 * joins the paramMap values plus the app key, passes them to CryptoUtil.encrypt and empties
 * paramMap, so it must run after every addParam it should cover. post checks for a system proxy
 * first, then calls buildParams, runs the call synchronously and hands the parsed object to
 * parseResponse; failures never propagate.
 */
package com.xm.supers;

import android.app.Activity;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.xm.bean.XMHttpResult;
import com.xm.crypto.CryptoUtil;
import com.xm.sdk.SYRIVIO;
import com.xm.sdk.SYRIVIOData;
import com.xm.util.XMUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseHttpRequest {
	/**
	 * Timeouts in milliseconds (10000 = 10 s); post itself never creates httpClient, so it must be
	 * assigned before the first request.
	 */
	protected static int connectTimeout = 10000;
	protected static int readTimeout = 10000;
	protected static int writeTimeout = 10000;
	protected static OkHttpClient httpClient;
	/**
	 * Keyed by parameter name, so a repeated name keeps only its last value for signing, while
	 * FormBody.Builder.add sends every copy.
	 */
	private TreeMap<String, String> paramMap;

	private String textValue1;
	private String textValue2;
	private String textValue3;
	private String textValue4;
	private String textValue5;
	private String textValue6;
	private String textValue7;
	private String textValue8;
	private String textValue9;
	private String textValue10;
	private String textValue11;
	private String textValue12;
	private String textValue13;
	private String textValue14;

	protected static FormBody.Builder newFormBuilder() {
		return new FormBody.Builder();
	}

	public abstract void buildParams(FormBody.Builder builder);

	public abstract void parseResponse(XMHttpResult result, JSONObject jsonObject);

	/**
	 * Checks run in order and the exception is stored in every case: code 10 for timeouts and
	 * anything unlisted, 11 for host, connect and SSL peer failures, 12 for JSON parse errors;
	 * e.g. a null httpClient gives code 10 with "\njava.lang.NullPointerException" appended to the
	 * message.
	 */
	private static void handleException(XMHttpResult result, Exception e) {
		result.setException(e);
		if (e instanceof SocketTimeoutException) {
			result.setCode(10);
			result.setMessage("连接超时");
		} else if (e instanceof UnknownHostException) {
			result.setCode(11);
			result.setMessage("网络异常");
		} else if (e instanceof ConnectException) {
			result.setCode(11);
			result.setMessage("网络异常");
		} else if (e instanceof ConnectTimeoutException) {
			result.setCode(10);
			result.setMessage("连接超时");
		} else if (e instanceof SSLPeerUnverifiedException) {
			result.setCode(11);
			result.setMessage("请正确设置本机系统日期时间后重试！");
		} else if (e instanceof JSONException) {
			result.setCode(12);
			result.setMessage("服务器返回异常");
		} else {
			result.setCode(10);
			result.setMessage("未知错误\n" + e.getClass().getName());
		}
		e.printStackTrace();
	}

	public BaseHttpRequest() {
		paramMap = new TreeMap<>();
	}

	protected final XMHttpResult post(String url, FormBody.Builder paramsBuilder) {
		// 判断代理
		if (SYRIVIO.mActivity != null) {
			Activity context = SYRIVIO.mActivity;
			String s_host;
			int port;
			// From API 14 the proxy comes from system properties, with a missing port read as -1;
			// older releases ask android.net.Proxy using the activity.
			boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
			if (isIcsOrLater) {
				s_host = System.getProperty("http.proxyHost");
				String s_port = System.getProperty("http.proxyPort");
				port = Integer.parseInt(s_port != null ? s_port : "-1");
			} else {
				s_host = Proxy.getHost(context);
				port = Proxy.getPort(context);
			}
			// A non-empty host with a port other than -1 ends the process, so the request is never
			// sent.
			if (!TextUtils.isEmpty(s_host) && port != -1) {
				Log.w("SYRIVIO", "please close proxy!");
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}
		
		// 子类在此添加请求参数
		buildParams(paramsBuilder);

		// no-cache plus no-store makes every call go to the server and keeps replies out of any
		// cache.
		CacheControl cacheControl = new CacheControl.Builder().noCache()
				.noStore().build();
		XMHttpResult result = new XMHttpResult();

		FormBody body = paramsBuilder.build();
		Request request = new Request.Builder()
				.cacheControl(cacheControl)
				.addHeader("Content-Type",
						"application/x-www-form-urlencoded; charset=utf-8")
				.addHeader("accept", "application/json")
				.addHeader("Accept-Encoding", "utf-8").url(url).post(body)
				.build();

		try {
			// Blocks the calling thread until a reply arrives or a timeout throws.
			Response response = httpClient.newCall(request).execute();
			// Only the body decides the outcome: a body that is not JSON throws JSONException
			// (code 12), otherwise parseResponse fills result.
			JSONObject jsonObject = JSON.parseObject(response.body().string());
			parseResponse(result, jsonObject);
		} catch (Exception e) {
			handleException(result, e);
		}
		return result;
	}

	protected final String createSign() {
		// Values are joined with no keys or separators, then the app key is appended; e.g. sorted
		// values "1" and "2" with key "k" give "12k".
		String sorted_params = buildSortedParams() + SYRIVIOData.appKey;
		return CryptoUtil.encrypt(sorted_params);
	}

	private String buildSortedParams() {
		// Appid is put on every call, so it is always signed even if the subclass never adds it to
		// the form.
		paramMap.put("Appid", SYRIVIOData.appId);
		// 使用排序后的参数创建签名
		// 按照键值对key排顺序
		XMUtils.StringComparator cmp = new XMUtils.StringComparator();
		TreeMap<String, String> sort_params = new TreeMap<>(
				cmp);
		sort_params.putAll(paramMap);
		StringBuffer str_buffer = new StringBuffer();
		Iterator<Entry<String, String>> it = sort_params.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String value = entry.getValue();
			str_buffer.append(value);
		}
		// Clearing consumes the parameters: a second createSign without new addParam calls signs
		// only appId plus appKey.
		paramMap.clear();
		return str_buffer.toString();
	}

	protected final void addParam(String name, String value,
							FormBody.Builder builder) {
		// 统一将添加参数放在这个方法内
		// 添加到builder来进行提交操作，并添加到map以供签名生成时使用
		paramMap.put(name, value);
		// With a null builder the pair is only signed, not sent.
		if (builder != null) {
			builder.add(name, value);
		}
	}
}
