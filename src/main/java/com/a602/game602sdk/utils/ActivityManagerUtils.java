package com.a602.game602sdk.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Holds the activities the SDK was started from, so that exit and onDestroy can finish them.
 */
public class ActivityManagerUtils {
    private static ActivityManagerUtils appManager;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static ActivityManagerUtils getAppManager() {
        if (appManager == null) {
            appManager = new ActivityManagerUtils();
        }
        return appManager;
    }

    public void addActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Finishes the activity added last.
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }

    /**
     * Finishes every held activity.
     */
    public void AppExit(Context context) {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
