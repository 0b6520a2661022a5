/*
 * Maps plugin type numbers to class names read from the asset xm_plugin_config.xml, and builds
 * plugin objects from those names by reflection. loadPluginConfig fills the singleton's map and
 * must run before createPlugin. With an empty map, createPlugin only logs a warning and returns
 * null. The named class must declare a constructor taking one Activity, and createPlugin calls it
 * even when it is not public.
 */
package com.xm.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.xm.bean.ConfigMap;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 插件配置加载与插件实例创建工具类
 */
public final class PluginManager {

    private static final String LOG_TAG = "PluginUtils";
    /**
     * Plugin type that is always created
     */
    private static int DEFAULT_PLUGIN_TYPE = 1;
    /**
     * xm plugin config file path
     */
    private static final String PLUGIN_CONFIG_FILE = "xm_plugin_config.xml";
    /**
     * developers' identity config file path
     */
    private static final String DEVELOPER_CONFIG_FILE = "xm_developer_config.properties";
    /**
     * HashMap with <key=pluginType;value=pluginClassName>
     */
    private HashMap<Integer, String> pluginNames;
    private static PluginManager instance;

    private PluginManager() {
        pluginNames = new HashMap<Integer, String>();
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /**
     * The pluginType argument is not read; the lookup always uses DEFAULT_PLUGIN_TYPE. A missing
     * class or constructor, or a constructor that throws, is printed and null is returned.
     */
    public Object createPlugin(int pluginType, Activity activity) {
        Object plugin = null;
        if (hasPlugin(DEFAULT_PLUGIN_TYPE)) {
            try {
                String pluginName = getPluginName(DEFAULT_PLUGIN_TYPE);
                Class<?> clz = Class.forName(pluginName);
                Constructor<?> cons = clz.getDeclaredConstructor(Activity.class);
                cons.setAccessible(true);
                plugin = cons.newInstance(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.w(LOG_TAG, "The config of the SYRIVIO is not support plugin type:"
                    + DEFAULT_PLUGIN_TYPE);
        }
        return plugin;
    }

    private String getPluginName(int pluginName) {
        return pluginNames.containsKey(pluginName) ? pluginNames
                .get(pluginName) : null;
    }

    private boolean hasPlugin(int plugin) {
        return pluginNames.containsKey(plugin);
    }

    public void loadPluginConfig(Context context) {

        String pluginConf = XMUtils.readAssetFile(context, PLUGIN_CONFIG_FILE);

        XmlPullParser pullparser = Xml.newPullParser();
        try {
            pullparser.setInput(new StringReader(pluginConf));
            int event = pullparser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Each plugin tag is read by attribute position, not by name: the first
                        // attribute is the class name and the second the type. A later tag with
                        // the same type replaces the earlier one.
                        if ("plugin".equals(pullparser.getName())) {
                            String name = pullparser.getAttributeValue(0);
                            String key = pullparser.getAttributeValue(1);
                            // A non-numeric type throws NumberFormatException, which neither catch
                            // clause handles, so it leaves this method.
                            int pluginType = Integer.parseInt(key);
                            pluginNames.put(pluginType, name);
                            Log.d(LOG_TAG, "Curr Supported Plugin: " + pluginType + "; name:" + name);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                event = pullparser.next();
            }
        } catch (XmlPullParserException e) {
            // A parse error stops reading, and the tags read before it stay in the map.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private static ConfigMap loadDeveloperConfig(Context context) {
        return new ConfigMap(XMUtils.loadAssetProperties(context,
                DEVELOPER_CONFIG_FILE));
    }

    /**
     * Never returns null: a missing package or missing meta-data yields an empty Bundle.
     */
    @SuppressWarnings("unused")
    private static Bundle readMetaData(Context context) {
        Bundle bundle = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                bundle = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (bundle == null) {
            bundle = new Bundle();
        }

        return bundle;
    }

}// end class
