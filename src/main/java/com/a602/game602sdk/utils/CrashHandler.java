/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it gathers
 * the app version, the app label and the public Build fields into one shared map, adds the full
 * stack trace, and posts everything as JSON through HttpUtils.postUpCrash. init must run first: it
 * stores the Context that collection needs and keeps the previous default handler. A crash with a
 * non-null Throwable is reported, and the process ends after a three-second pause; only a null
 * Throwable is passed on to the previous handler.
 */
package com.a602.game602sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 捕获崩溃日志
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static CrashHandler crashHandler;//单例模式
    private Context mContext;

    //用来存储手机信息和当前崩溃的详细信息
    private Map<String, String> mMessage = new HashMap<>();

    private CrashHandler(){}

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static CrashHandler getInstence(){
        if(crashHandler==null){
            synchronized (CrashHandler.class){
                if(crashHandler==null){
                    crashHandler = new CrashHandler();
                }
            }
        }
        return crashHandler;
    }

    /**
     * 发生异常是调用函数
     * @param thread
     * @param ex
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null Throwable, so every real crash takes the
        // else branch and is never forwarded to the previous handler.
        if(!handleException(ex)){
            if(mDefaultHandler!=null){
                mDefaultHandler.uncaughtException(thread,ex);
            }
        }else{
        	try {
				// The report has already been handed to HttpUtils.postUpCrash by now; the pause
				// leaves three seconds before the process is ended.
				Thread.sleep(3000);
			} catch (InterruptedException el) {
				el.printStackTrace();
			}
        	//退出程序
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 捕获异常
     * @param ex
     * @return
     */
    private boolean handleException(Throwable ex){
        if(ex==null){
            return false;
        }
        //错误信息收集
        collectErrorMessages();
        //保存错误信息
        saveErrorMessages(ex);
        return true;
    }

    /**
     * 收集错误信息
     */
    private void collectErrorMessages(){

        // mContext is set only in init, so this needs init to have run before any crash.
        PackageManager manager = mContext.getPackageManager();//获取包管理器

        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),PackageManager.GET_ACTIVITIES);//获取包的信息

            if(info!=null){
                String VersionName = info.versionName; //版本名
                String VersionCode = info.versionCode+""; //版本号

                if(TextUtils.isEmpty(info.versionName)){
                    VersionName = "null";
                }

                // A labelRes of 0 means the label is a literal string, so nonLocalizedLabel is
                // used; String.valueOf turns a missing label into the text "null".
                int labelRes = info.applicationInfo.labelRes;//获取应用名
                String appName = labelRes == 0 ? String.valueOf(info.applicationInfo.nonLocalizedLabel) : mContext.getResources().getString(labelRes);

                mMessage.put("versionName",VersionName);
                mMessage.put("versionCode",VersionCode);
                mMessage.put("appName",appName);
            }

            // Each public static field of Build, such as MODEL, goes into the map under its own
            // field name, with its value turned into text by toString.
            Field [] fileds = Build.class.getFields();//反射手机信息
            if(fileds!=null&&fileds.length>0){
                for(Field filed:fileds){
                    filed.setAccessible(true);

                    try {
                        mMessage.put(filed.getName(),filed.get(null).toString());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 整理错误信息并上传
     * @param ex
     */
    private void saveErrorMessages(Throwable ex){

        StringBuilder builder = new StringBuilder();//保存错误详细信息

        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);

        ex.printStackTrace(printWriter);
        Throwable couses = ex.getCause();

        //循环遍历堆栈信息
        while (couses!=null){
            couses.printStackTrace(printWriter);
            couses = couses.getCause();
        }

        printWriter.close();
        String result = writer.toString();
        builder.append(result);

        //打印异常信息
        Log.e("string", "错误信息" +builder.toString());
        // mMessage lives on the singleton, so on a later report these keys are overwritten rather
        // than added again.
        mMessage.put("错误信息", builder.toString());
        mMessage.put("sdkVersion", "3.1.1");
        mMessage.put("sdkName", "game602_new");

        // Every map entry becomes one string property; the JSON text is then sent as the single
        // logData value beside logType "crash".
        JSONObject object = new JSONObject();
        try {
            Set<Map.Entry<String, String>> entries = mMessage.entrySet();
            for (Map.Entry<String, String> entry:entries) {
                object.put(entry.getKey(),entry.getValue());
            }
        }catch (Exception el){}

        //把错误信息上传到服务器
        HashMap<String, String> objectHashMap = new HashMap<>();
        objectHashMap.put("logType","crash");
        objectHashMap.put("logData", object.toString());

        Log.e("string", "objectHashMap" + objectHashMap.toString());
        HttpUtils.postUpCrash(objectHashMap);
    }

    /**
     * 捕获异常(在程序一开始的时候就调用)
     * @param app
     */
    public void init(Context app) {
        Log.e("string", "Crash init");
        mContext = app;
        // The existing handler is read before it is replaced, so uncaughtException can still
        // delegate to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();//获取系统默认的UncaughtExceptionHandler
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
    }
}
