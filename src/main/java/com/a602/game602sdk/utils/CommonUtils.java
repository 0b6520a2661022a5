/*
 * Gathers static helpers the SDK shares: resource ids looked up by name at run time, manifest
 * meta-data, a channel file read from inside the APK, device and screen facts, the network state,
 * and the form body and MD5 signature of server requests. Most device readers return an empty
 * string instead of null or an exception when a value can't be read, so their results can go
 * straight into Statistic. The two public flags are static state that other parts of the SDK set
 * and read.
 */
package com.a602.game602sdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 通用工具：资源、清单配置、设备信息、网络与签名
 */
public class CommonUtils {

    /**
     * Set once init has finished its startup steps.
     */
    public static boolean coloseHandler = false;
    /**
     * Set by the pay page's bridge: whether the web view may go back.
     */
    public static boolean WebViewGoBackFlag = false;

    /**
     * getIdentifier searches this package's resources of the given type and returns 0 when the
     * name is missing. Callers of the id wrappers below therefore get 0, not an exception.
     */
    private static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getVId(Context context, String name) {
        return getResId(context, "id", name);
    }

    public static int getLyoutId(Context context, String name) {
        return getResId(context, "layout", name);
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, "style", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, "drawable", name);
    }

    /**
     * Looks the string up through the application context when the caller hands in none.
     */
    public static String getStringId(Context context, String name) {
        if (context == null) {
            context = ToolsBeanUtils.getIntence().getContext();
        }
        // Resources.getString with id 0 throws Resources.NotFoundException, so a missing string
        // name fails here, unlike the id wrappers.
        return context.getResources().getString(getResId(context, "string", name));
    }

    /**
     * Every meta-data reader goes through here. String.valueOf turns any value type into text, so
     * an integer 602001 becomes "602001", and a missing key gives an empty string.
     */
    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getGameAppID(Context context) {
        return getMetaData(context, "S602_APPID");
    }

    public static String getGameAppName(Context context) {
        return getMetaData(context, "S602_APPNAME");
    }

    public static String getGameAppToutiaoId(Context context) {
        return getMetaData(context, "TOUTIAO_APPID");
    }

    public static String getToutiaoAppName(Context context) {
        return getMetaData(context, "TOUTIAO_APPNAME");
    }

    public static boolean getToutiaoIsTest(Context context) {
        // Only the exact text "true" counts. A manifest boolean true also reads as "true" through
        // String.valueOf, while "TRUE" or a missing key give false.
        return "true".equals(getMetaData(context, "TOUTIAO_ISTEST"));
    }

    public static String getGameAppKuaishouId(Context context) {
        return getMetaData(context, "KUAISHOU_APPID");
    }

    public static String getKuaishouAppName(Context context) {
        return getMetaData(context, "KUAISHOU_APPNAME");
    }

    public static boolean getKuaishouIsTest(Context context) {
        return "true".equals(getMetaData(context, "KUAISHOU_ISTEST"));
    }

    /**
     * The channel written into the APK as the first line of META-INF/s602channel; null when the
     * APK has none.
     */
    public static String getChannelByFile(Context context) {
        // The APK is opened as a zip and its entries are scanned for the exact name. Only the
        // first line is read and trimmed, so "  abc  " gives "abc" and an empty file gives null.
        // Any read error also gives null after printing the trace, and finally closes the zip on
        // every path, including the early return.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().equals("META-INF/s602channel")) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry), "UTF-8"));
                    String line = reader.readLine();
                    reader.close();
                    return line == null ? null : line.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getProcessNam(Context context) {
        // Looks for this process's pid among the running processes. When the manager or its list
        // is missing, or no entry matches, it falls back to the application's process name.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    @SuppressWarnings("deprecation")
    public static String getWifiMACAddress(Context context) {
        try {
            // The Wi-Fi service is fetched through the application context. Any failure, such as a
            // missing permission, is caught and gives an empty string, as getIMEI below does.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getScreenDpi(Context context) {
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first in the current orientation, so 1080*2340 in portrait reads 2340*1080
        // in landscape.
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /**
     * A screen taller than 1.97 times its width (in either orientation) counts as full screen.
     */
    public static boolean isAllScreenDevice(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Comparing the long side with the short side makes the test independent of orientation.
        // For example, 1080x2340 gives 2.17 and counts, while 1080x1920 gives 1.78 and does not. A
        // zero-sized side gives false.
        float longSide = Math.max(dm.widthPixels, dm.heightPixels);
        float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return shortSide > 0 && longSide / shortSide >= 1.97f;
    }

    /**
     * A pseudo id built from the build fields, stable for one device model and build.
     */
    public static String getUniquePsuedoID() {
        // Each of the six build fields adds the last digit of its length, so a BOARD of 12
        // characters adds 2 and the text is 8 characters long. Both hashes are ints widened to
        // longs, so a negative hash fills the upper half of its UUID half with ones.
        String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.DEVICE.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10);
        return new UUID(devIdShort.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }

    /**
     * The device id sent to the server: the stored device token, else the Android id.
     */
    public static String getDeviceIdXy9(Context context) {
        String token = SharedPreferencesUtils.getString(context, "deviceToken");
        // SharedPreferencesUtils.getString gives "" for a missing key, so the length check alone
        // decides the fallback.
        return token.length() > 0 ? token : getAndroidId(context);
    }

    /**
     * Keeps an advertising id in the statistic: the Android id stands in for the OAID, which only
     * the device's identifier service can give.
     */
    public static void getOadi(Activity activity) {
        // Does nothing while ToolsBeanUtils has no statistic, so it takes effect only after that
        // statistic is set.
        if (ToolsBeanUtils.getIntence().getStatistic() != null) {
            ToolsBeanUtils.getIntence().getStatistic().setOaid(getAndroidId(activity));
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The form body: every pair as key=URL-encoded value, joined with "&".
     */
    public static String getPoatData(Map<String, String> map) {
        // Keys are written as given and only values are URL-encoded, in the map's own iteration
        // order. For example, {a=1, b=x y} gives a=1&b=x+y, and a null value is sent as empty.
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                builder.append(entry.getKey()).append("=").append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * The signature of a report or an order answer: MD5 of the pairs sorted by key, as
     * key=value joined with "&", leaving out "sign" itself.
     */
    public static String getSignAd(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap copy sorts keys in String order, so the result does not depend on the
        // caller's map order; values are not URL-encoded here. For example, {b=2, a=1, sign=x}
        // signs the text a=1&b=2.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
            if (entry.getKey().equals("sign")) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return MD5Util.MD5(builder.toString());
    }

    public static boolean copytText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false only when there is no clipboard service. The text is copied as a
        // plain-text clip under a fixed label.
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    public static void openSystemWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        // startActivity throws ActivityNotFoundException when no app can view the URL.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the system installer for the downloaded APK, shared through S602FilesProvider.
     */
    public static void installApk(Context context, File apkFile) {
        // The authority must match a FileProvider declared in the manifest whose paths cover
        // apkFile. The read grant lets the installer open the file through this content URI.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".s602fileprovider", apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Marks the hidden-API warning of Android P as already shown, so that no dialog opens.
     */
    public static void closeAndroidPDialog() {
        try {
            // Reaches the current ActivityThread through reflection and sets its
            // mHiddenApiWarningShown field. If the class, method or field is not there, the
            // exception is printed and nothing changes.
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object current = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
            java.lang.reflect.Field shown = activityThread.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(current, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
