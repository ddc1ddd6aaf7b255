// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): nothing is sent; every call is
// kept in order in calls, as one line: the method name, then its arguments (a Context by its class name).
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MobclickAgent {

    /** e.g. "onEvent ShareNews 分享文章到QQ", "onPageStart com.x.MainActivity", "onResume com.x.MainActivity". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(Object... parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) {
            line.append(line.length() == 0 ? "" : " ").append(part instanceof Context ? part.getClass().getName() : part);
        }
        calls.add(line.toString());
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent", eventId, label);
    }

    /** The map is kept sorted by key, so the line does not depend on the map's order. */
    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        record("onEvent", eventId, new TreeMap<String, String>(values));
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        record("onEventBegin", eventId, label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        record("onEventEnd", eventId, label);
    }

    public static void onError(Context context) {
        record("onError", context);
    }

    public static void onPageStart(String viewName) {
        record("onPageStart", viewName);
    }

    public static void onPageEnd(String viewName) {
        record("onPageEnd", viewName);
    }

    public static void onResume(Context context) {
        record("onResume", context);
    }

    public static void onPause(Context context) {
        record("onPause", context);
    }
}
