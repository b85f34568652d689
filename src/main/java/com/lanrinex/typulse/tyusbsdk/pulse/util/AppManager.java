/*
 * Keeps a static stack of activities in the order they were added. Callers read the top as the
 * current page and finish all activities or those of one class. Both finish methods also remove
 * the entries, so the stack stays matched to what was finished.
 */
package com.lanrinex.typulse.tyusbsdk.pulse.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 页面栈：BaseActivity 创建时加入、销毁时移除，用于获取当前页面和一次关闭多个页面
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 最后加入的页面，没有时为null
     */
    public Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    public void finishAllActivity() {
        // Iterating over a copy keeps the loop apart from the stack, which is cleared afterwards.
        for (Activity activity : new ArrayList<>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 关闭该类的所有页面
     */
    public static void finishActivity(Class<?> cls) {
        // Matches are collected first because removing from the Stack during its for-each loop
        // would throw ConcurrentModificationException. The match is on the exact class, so
        // subclasses are not closed.
        List<Activity> found = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                found.add(activity);
            }
        }
        for (Activity activity : found) {
            activityStack.remove(activity);
            activity.finish();
        }
    }
}
