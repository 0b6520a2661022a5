/*
 * Standalone static Android helpers for the SDK: reading key=value pairs from a file in the APK's
 * META-INF (used for the channel id with a "default" fallback), reading asset text and properties,
 * device queries with a fallback chain of identifiers, proxy detection, dp conversion, status bar
 * height and UI-thread toasts. The META-INF readers open the installed APK as a zip on every call,
 * so nothing is cached.
 */
package com.xm.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 公共类
 */
public final class XMUtils {
	private static String tag = "XMUtils";
	private static final String idFileName = "xm_id.txt";
	private static String defaultCpsId = "default";
	private static final String cpsIdKey = "Cpsid";
	/**
	 * Orders by String.compareTo, which is lexicographic by UTF-16 code unit; a non-String element
	 * causes a ClassCastException.
	 */
	public static final class StringComparator implements Comparator {
	    @Override
	    public final int compare(Object obj1, Object obj2) {
	        return compareStrings((String) obj1, (String) obj2);
	    }
	    private static int compareStrings(String obj1, String obj2) {
	        return obj1.compareTo(obj2);
	    }

	}
	/**
	 * 禁止点击窗口外部关闭activity
	 * API 11 及以上才支持该设置
	 */
	@SuppressLint("NewApi")
	public static void disableFinishOnTouchOutside(Activity activity){
		// setFinishOnTouchOutside exists from API 11, so devices at level 10 or below skip the
		// call.
		if (getSdkVersion() > 10) {
			activity.setFinishOnTouchOutside(false);
		}
	}
	public static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}
	public static String getModel(){
		return Build.MODEL;
	}
	/**
	 * 弹窗机制
	 */
	public static void showToast(final Activity activity,final String content) {
		// Posts to the UI thread, so it can be called from background threads such as the network
		// workers.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 执行，指定runnable在UI线程中运行
	 */
	private static void runOnUi(final Activity context, final Runnable runnable) {
		context.runOnUiThread(runnable);
	}
	public static int dpToPx(Context ctx, int dp) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives
		// 15.5, which becomes 15, and 3dp at 2.75 gives 8.75, which becomes 8.
		return (int) (dp * scale + 0.5f);
	}
	public static int getStatusBarHeight(Context context) {
		// Stays -1 when the platform has no status_bar_height dimension.
		int result = -1;        
			int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");        
			if (resourceId > 0) {            
				result = context.getResources().getDimensionPixelSize(resourceId);        
			}        
			return result;
		}
	
	

	/**
	 * 获取设备唯一识别码
	 */
	public static String getUdid(Context ctx) {
		String udid = "";

		try {
			TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			udid = telephonyManager.getDeviceId();
			// Falls back when the telephony id is null, empty, contains "000000" or is shorter
			// than 7 characters, first to the Wi-Fi MAC and then to ANDROID_ID; any exception,
			// such as a SecurityException without phone-state permission, gives "".
			if (null == udid || "".equals(udid) || udid.contains("000000")
					|| udid.length() < 7) {
				udid = ((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
				if (udid == null || "".equals(udid)) {
					udid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
					if (udid == null || "".equals(udid)) {
						udid = "";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			udid = "";

		}
		return udid;
	}

	/**
	 * 获取操作系统版本
	 */
	public static String getOsRelease() {
		return Build.VERSION.RELEASE;
	}
	
	//将Map集合按照key排序
	public static TreeMap<String, String> sortByKey(TreeMap<String, String> map) {
		// Returns a new map and leaves the input unchanged; StringComparator gives the same order
		// as natural String ordering.
		TreeMap<String, String> sortMap = new TreeMap<String, String>(new StringComparator());
		sortMap.putAll(map);
		return sortMap;
	}
	public static String getCpsId(Context context){
		// Same lookup and "default" fallback as the inline loop in SYRIVIO.init.
		String logicAdid = getMetaValue(context, idFileName, cpsIdKey);
		if(TextUtils.isEmpty(logicAdid)){
			logicAdid = defaultCpsId;
		}
		return logicAdid;
	}
	/** 
	 * 从 META-INF 下的指定文件中读取 keyWord 对应的值
	 */
	private static String getMetaValue(Context context, String mFilePrefix, String keyWord) { 
		HashMap<String, String> pramsMap = readMetaInfMap(context, mFilePrefix);
		if(null == pramsMap || pramsMap.size() <= 0){
			return null;
		}
		Set<String> keySet = pramsMap.keySet();
		// Returns the value for an exact, case-sensitive key match, or null.
		for (String key : keySet) {
			if(keyWord.equals(key)){
				return pramsMap.get(key);
			}
		}
		return null;
	}
	public static HashMap<String, String> readMetaInfMap(Context context,String mFilePrefix) {
		String sourceDir = context.getApplicationInfo().sourceDir;
		// Only an entry whose full path equals this string counts, for example
		// "META-INF/xm_id.txt".
		String key = "META-INF/" + mFilePrefix;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			String target = null;
			ZipEntry ze = null;
			while (entries.hasMoreElements()) {
				ze = (ZipEntry) entries.nextElement();
				String name = ze.getName();
				if (name.equals(key)) {
					target = name;
					break;
				}
			}
			// Returns null when no entry matched (target stays null) or when the entry's size is 0
			// or unknown (-1).
			if(TextUtils.isEmpty(target) || ze.getSize()<=0){
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(
					zipfile.getInputStream(ze)));
			HashMap<String, String> map = new HashMap<String, String>();
			String line = null;
			while ((line = br.readLine()) != null) {
				// Every space is removed, including spaces inside values, so "Cpsid = a b" gives
				// key "Cpsid" and value "ab"; a limit of 2 keeps later '=' in the value, so
				// "k=a=b" gives "a=b".
				line = line.replaceAll(" ", "").replace("\n", "");
				String[] split = line.split("=", 2);
				// Lines without '=' are skipped, and for a duplicate key the later line wins.
				if(null != split && split.length >= 2){
					map.put(split[0], split[1]);
				}
			}
			br.close();
			// An empty map becomes null, so callers get null for both a missing file and a file
			// with no pairs.
			if (map.size() > 0) {
				return map;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			//关闭 zip 文件
			if (null != zipfile) {
				try {
					zipfile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public static boolean hasProxy(Context context){
		// From API 14 the proxy comes from the JVM properties http.proxyHost and http.proxyPort;
		// older levels use android.net.Proxy. An absent port becomes -1, so the result is true
		// only when both a host and a port are set.
		boolean isGB=android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		String proxyHost;
		int port;
		String defaultValue = "-1";
		if(isGB){
			proxyHost = java.lang.System.getProperty("http.proxyHost");
			String portStr = java.lang.System.getProperty("http.proxyPort");
			if(portStr == null){
				portStr = defaultValue;
			}
		    port = Integer.parseInt(portStr);
		}else{
		    proxyHost = Proxy.getHost(context);
		    port = Proxy.getPort(context);
		}
		 return !TextUtils.isEmpty(proxyHost) && port != -1;
	}
	
	public static String readAssetFile(Context context,String assetName){
		// Stays "" if opening or reading the asset fails, so callers cannot tell a missing asset
		// from an empty one.
		String result="";
		try{  
			 //得到 assets 中的数据流  
            InputStream in = context.getAssets().open(assetName);  
            //得到数据的大小
            int length;
			try {
				length = in
				        .available();
			
            byte[] buffer = new byte[length];  
            //将流中的数据放到数组中  
            in.read(buffer);  
            //将数组中的数据转换为字符串  
            result =  new String(buffer,"utf8");  
			} catch (IOException e) {
				e.printStackTrace();
			}
			in.close();
           
        }catch (Exception e) {
			e.printStackTrace();
		}
		  return result;  		
	}
	
	public static Map<String,String> loadAssetProperties(Context cx, String fileName){
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Parsed with java.util.Properties, so '#' comments, ':' or '=' separators and escapes
		// follow its rules, and an empty source yields an empty map.
		String sourceData = XMUtils.readAssetFile(cx, fileName);
		Log.d(tag, "获取配置文件数据：" + sourceData);
        Properties properties = new Properties();
        try {
 			properties.load(new StringReader(sourceData));
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
        Iterator<Map.Entry<Object, Object>> iterator = properties.entrySet()
        		.iterator();
        while (iterator.hasNext()) {
        	  Map.Entry entry = (Map.Entry) iterator.next();
              // Keys and values are trimmed; Properties has already merged duplicate keys, so
              // containsKey only matters when two keys become equal after trimming.
              String key = entry.getKey().toString().trim();
              String value = entry.getValue().toString().trim();
              if (!hashMap.containsKey(key)) {
                    hashMap.put(key, value);
        	  }
		}
	    return hashMap;
	}
}
