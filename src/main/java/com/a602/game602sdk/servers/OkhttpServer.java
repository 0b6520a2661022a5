/*
 * Runs the SDK's HTTP work on plain background threads over HttpURLConnection and hands results
 * back on the main thread through a main-Looper Handler. The static helpers forward to one lazily
 * created instance. get and post read the body, parse it with Gson into the given class, report
 * onSucsess or onError, then call onLockOpen. postCrash sends a form and ignores the answer. The
 * two downLoadFromUrl variants either save an APK while reporting progress to DialogUtils or only
 * check that the URL answers 200 or 206. get and post keep their connections by tag in lisTask so
 * close can disconnect them.
 */
package com.a602.game602sdk.servers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.a602.game602sdk.interf.DownLoadListener;
import com.a602.game602sdk.interf.OnHttpCallBackListener;
import com.a602.game602sdk.utils.DialogUtils;
import com.a602.game602sdk.utils.FileUtils;
import com.a602.game602sdk.utils.ToastUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OkhttpServer {

    /**
     * Holds open connections keyed by the caller's tag; a new request with an existing tag
     * replaces the earlier entry, and entries leave only through close. A ConcurrentHashMap
     * rejects a null key, so a null tag makes put throw inside get or post, and their catch
     * reports it as onError(-1, ...).
     */
    private final Map<Object, HttpURLConnection> lisTask = new ConcurrentHashMap<>();
    private static OkhttpServer okhttpUtils = null;
    /**
     * Status of the latest request, written by every request thread of the one shared instance;
     * get and post copy it into a local before posting onError so the callback keeps the value
     * read at that moment.
     */
    private int responseCode = -1;
    /**
     * Runnables posted here run on the UI thread; this covers every listener callback except
     * onLockOpen.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private OkhttpServer() {
    }

    /**
     * Lazily builds the single instance; the second null check inside the lock stops a thread that
     * waited on the lock from creating another one.
     */
    public static OkhttpServer getIntence() {
        if (okhttpUtils == null) {
            synchronized (OkhttpServer.class) {
                if (okhttpUtils == null) {
                    okhttpUtils = new OkhttpServer();
                }
            }
        }
        return okhttpUtils;
    }

    /**
     * Static entry points that forward to the shared instance, so callers never call getIntence
     * themselves.
     */
    public static void getString(final String url, Object tag, Class clazz, Map<String, String> prams, final OnHttpCallBackListener callBackListener) {
        getIntence().get(url, tag, clazz, prams, callBackListener);
    }

    public static void postString(String url, Object tag, Class clazz, Map<String, String> prams, OnHttpCallBackListener callBackListener) {
        getIntence().post(url, tag, clazz, prams, callBackListener);
    }

    public static void postCrashError(String url, Map<String, String> prams) {
        getIntence().postCrash(url, prams);
    }

    public static void postDownLoad(String url) {
        getIntence().downLoadFromUrl(url);
    }

    public static void postDownLoad(String url,DownLoadListener loadListener) {
        getIntence().downLoadFromUrl(url,loadListener);
    }

    /**
     * A null tag disconnects and removes every tracked connection; a non-null tag removes and
     * disconnects only that one, and an unknown tag does nothing.
     */
    public void close(Object tag) {
        if (tag == null) {
            if (!lisTask.isEmpty()) {
                Iterator<Map.Entry<Object, HttpURLConnection>> iterator = lisTask.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Object, HttpURLConnection> next = iterator.next();
                    if (next.getValue() != null) {
                        next.getValue().disconnect();
                        // Removing through the entry-set iterator is allowed on a
                        // ConcurrentHashMap and does not disturb the ongoing iteration.
                        iterator.remove();
                    }
                }
            }
        } else {
            HttpURLConnection conn = lisTask.remove(tag);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds key=value pairs joined by &, URL-encoding only the values as UTF-8, in the map's
     * iteration order. For example, {name: "a b", id: "7"} gives name=a+b&id=7. A null or empty
     * map gives an empty string.
     */
    private String getPrams(Map<String, String> prams) throws UnsupportedEncodingException {
        String string = "";
        if (prams != null && !prams.isEmpty()) {
            StringBuffer stringBuffer = new StringBuffer();
            Set<Map.Entry<String, String>> entries = prams.entrySet();
            for (Map.Entry<String, String> next : entries) {
                stringBuffer.append(next.getKey() + "=");
                stringBuffer.append(URLEncoder.encode(next.getValue(), "UTF-8") + "&");
            }
            // Each pair is appended with a trailing &, so cutting at the last & drops only the
            // final separator.
            string = stringBuffer.substring(0, stringBuffer.lastIndexOf("&")).toString();
        }
        return string;
    }

    /**
     * Opens a POST with a form content type and 30-second timeouts, writes the encoded params as
     * the body and returns the connection without reading the status; the caller's getResponseCode
     * then waits for the answer.
     */
    private HttpURLConnection getResponseCode(String url, Map<String, String> prams) throws IOException {
        Log.e("string", "url: " + url);
        URL location = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) location.openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setDoInput(true);
        conn.setUseCaches(true);
        conn.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
        wr.writeBytes(getPrams(prams));
        wr.flush();
        wr.close();
        return conn;
    }

    /**
     * Downloads on a new thread to updata_new.apk under FileUtils.rootDataPathApk. It creates the
     * directory if absent and deletes any earlier file first, so the append-mode stream always
     * starts from an empty file. Progress reaches DialogUtils.setData as a percent from the worker
     * thread. 100 follows completion, after DialogUtils.apkFile is set. -1 marks a non-2xx status
     * or an exception; for an exception it is posted to the main thread with a toast.
     */
    public void downLoadFromUrl(final String urlStr){
        Thread task = new Thread(new Runnable() {//开启线程
            @Override
            public void run() {
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //设置请求方式
                    conn.setRequestMethod("GET");
                    long getPosition = 0;
                    File apkFile = new File(FileUtils.rootDataPathApk);
                    if (!apkFile.exists()) {
                        apkFile.mkdir();
                    }
                    File saveFile = new File(apkFile + File.separator + "updata_new.apk");
                    if (saveFile.exists()) {
                        saveFile.delete();
                    }
                    // With getPosition fixed at 0, the Range header asks for the whole file, so
                    // both 206 Partial Content and 200 OK are accepted below.
                    conn.addRequestProperty("range", "bytes=" + getPosition + "-");
                    conn.connect();
                    int code = conn.getResponseCode();
                    Log.e("string", "apkcode=" + code);
                    if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                        long fileLenght = 0;
                        // The expected total is the start offset plus this response's
                        // Content-Length; getContentLength gives -1 when the server sends no
                        // length.
                        fileLenght = getPosition + conn.getContentLength();
                        try (InputStream inputStream = conn.getInputStream();
                             OutputStream os = new BufferedOutputStream(new FileOutputStream(saveFile, true))) {
                            byte buf[] = new byte[2048];
                            StringBuilder responseData = new StringBuilder();
                            int len = 0;
                            long len2 = getPosition;
                            while ((len = inputStream.read(buf)) != -1) {//写入到文件中
                                os.write(buf, 0, len);
                                len2 += len;
                                // Percent of bytes written so far: for example, 2048 of 8192 bytes
                                // gives (int)(0.25 * 100) = 25.
                                DialogUtils.setData((int) (len2 * 1.0 / fileLenght * 100));
                                Thread.sleep(2);
                            }
                        }
                        DialogUtils.apkFile = saveFile;
                        DialogUtils.setData(100);
                    } else {
                        DialogUtils.setData(-1);
                    }
                    conn.disconnect();
                } catch (final Exception e) {
                    Log.e("string", "apk" + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.setData(-1);
                            ToastUtils.showText(e.toString());
                        }
                    });
                }
            }
        });
        task.start();
    }

    /**
     * Checks the URL without reading the body. It sends a GET with a full-file Range header, then
     * posts onSucsess to the main thread for 200 or 206 and onFail for any other status. An
     * exception posts a toast of the exception text, followed by onFail.
     */
    public void downLoadFromUrl(final String urlStr, final DownLoadListener loadListener){
        Thread task = new Thread(new Runnable() {//开启线程
            @Override
            public void run() {
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    //设置请求方式
                    conn.setRequestMethod("GET");
                    long getPosition = 0;
                    conn.addRequestProperty("range", "bytes=" + getPosition + "-");
                    conn.connect();
                    int code = conn.getResponseCode();
                    Log.e("string", "apkcode=" + code);
                    if (code == HttpURLConnection.HTTP_PARTIAL || code == HttpURLConnection.HTTP_OK) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.onSucsess();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadListener.onFail();
                            }
                        });
                    }
                    conn.disconnect();
                } catch (final Exception e) {
                    Log.e("string", "apk" + e.toString());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showText(e.toString());
                            loadListener.onFail();
                        }
                    });
                }
            }
        });
        task.start();
    }

    /**
     * Sends a GET on a new thread with the params after ?, so an empty map leaves the URL ending
     * in ?. The connection is stored under tag before the status is read, so close(tag) can reach
     * it while the request is pending. A 200 body is parsed into clazz and posted as onSucsess.
     * Any other status posts onError with the code and the error-stream text, and an exception
     * posts onError(-1, e.toString()).
     */
    public void get(final String url, final Object tag, final Class clazz, Map<String, String> prams, final OnHttpCallBackListener callBackListener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String urlString = url + "?" + getPrams(prams);
                    URL location = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) location.openConnection();
                    conn.setReadTimeout(10000);
                    conn.setConnectTimeout(10000);
                    conn.setDoInput(true);
                    conn.setUseCaches(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    lisTask.put(tag, conn);
                    responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                        InputStream inputStream = conn.getInputStream();
                        byte buf[] = new byte[1024768];
                        int len = 0;
                        while ((len = inputStream.read(buf)) != -1) {
                            responseData.write(buf, 0, len);
                        }
                        inputStream.close();
                        Log.e("string", "string=" + responseData.toString());
                        Gson gson = new Gson();
                        // A body that does not match clazz makes Gson throw, which the catch
                        // reports as onError(-1, ...).
                        final Object obj = gson.fromJson(responseData.toString(), clazz);
                        Log.e("string", "string=" + responseData);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBackListener.onSucsess(obj);
                            }
                        });
                    } else {
                        ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                        InputStream inputStream = conn.getErrorStream();
                        byte buf[] = new byte[1024768];
                        int len = 0;
                        while ((len = inputStream.read(buf)) != -1) {
                            responseData.write(buf, 0, len);
                        }
                        inputStream.close();
                        final int code = responseCode;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBackListener.onError(code, responseData.toString());
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.e("string", "e=" + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBackListener.onError(-1, e.toString());
                        }
                    });
                    e.printStackTrace();
                }
                // Called directly on this worker thread after either path, not through the
                // handler, so it can run before the posted onSucsess or onError reaches the main
                // thread.
                callBackListener.onLockOpen();
            }
        }.start();
    }

    /**
     * Works like get but sends a form POST built by getResponseCode. 301 and 302 answers are
     * followed by re-posting the same params to the Location header until another status comes
     * back, and only the final connection is stored under tag.
     */
    public void post(final String url, final Object tag, final Class clazz, final Map<String, String> prams, final OnHttpCallBackListener callBackListener) {
        Thread task = new Thread(new Runnable() {//开启线程
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = getResponseCode(url, prams);
                    responseCode = urlConnection.getResponseCode();
                    Log.e("string", "responseCode: " + responseCode);
                    // A missing Location header makes new URL throw, which the catch reports as
                    // onError(-1, ...).
                    while (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        String location = urlConnection.getHeaderField("Location");
                        urlConnection = getResponseCode(location, prams);
                        responseCode = urlConnection.getResponseCode();
                        Log.e("string", "responseCode: " + responseCode);
                    }
                    lisTask.put(tag, urlConnection);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                        InputStream inputStream = urlConnection.getInputStream();
                        byte buf[] = new byte[1024768];
                        int len = 0;
                        while ((len = inputStream.read(buf)) != -1) {
                            responseData.write(buf, 0, len);
                        }
                        inputStream.close();
                        String json = responseData.toString();
                        // Turns an empty-string data field into null before parsing, so Gson does
                        // not fail when clazz declares data as an object. For example,
                        // {"code":1,"data":""} becomes {"code":1,"data":null}. Only this exact
                        // spacing is matched.
                        String data = json.replaceAll("\"data\":\"\"", "\"data\":null");
                        Log.e("string", "json=" + json);
                        Log.e("string", "data=" + data);
                        Gson gson = new Gson();
                        final Object obj = gson.fromJson(data, clazz);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBackListener.onSucsess(obj);
                            }
                        });
                    } else {
                        ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                        InputStream inputStream = urlConnection.getErrorStream();
                        byte buf[] = new byte[1024768];
                        int len = 0;
                        while ((len = inputStream.read(buf)) != -1) {
                            responseData.write(buf, 0, len);
                        }
                        inputStream.close();
                        final int code = responseCode;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBackListener.onError(code, responseData.toString());
                            }
                        });
                    }
                } catch (final Exception e) {
                    Log.e("string", "e: " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBackListener.onError(-1, e.toString());
                        }
                    });
                    e.printStackTrace();
                }
                // As in get, this runs on the worker thread while the callback has only been
                // posted.
                callBackListener.onLockOpen();
            }
        });
        task.start();
    }

    /**
     * Sends a form POST on a new thread and follows 301 and 302 redirects like post, but reads
     * only the status. The body is never read, nothing is stored under a tag, no listener is
     * called, and exceptions are only logged.
     */
    public void postCrash(final String url, final Map<String, String> prams) {
        Thread task = new Thread(new Runnable() {//开启线程
            @Override
            public void run() {
                try {
                    HttpURLConnection urlConnection = getResponseCode(url, prams);
                    responseCode = urlConnection.getResponseCode();
                    Log.e("string", "responseCode: " + responseCode);
                    while (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        String location = urlConnection.getHeaderField("Location");
                        urlConnection = getResponseCode(location, prams);
                        responseCode = urlConnection.getResponseCode();
                        Log.e("string", "responseCode: " + responseCode);
                    }
                } catch (Exception e) {
                    Log.e("string", "e: " + e);
                    e.printStackTrace();
                }
            }
        });
        task.start();
    }
}
