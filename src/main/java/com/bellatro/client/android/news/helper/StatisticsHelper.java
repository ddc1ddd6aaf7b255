/*
 * Thin static wrappers over Umeng's MobclickAgent for event, error, page and session tracking.
 * Each method forwards its arguments unchanged and adds no checks or state.
 */
package com.bellatro.client.android.news.helper;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public final class StatisticsHelper {

    /**
     * The two overloads differ only in whether a label is forwarded along with the event id.
     */
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onError(Context context) {
        MobclickAgent.onError(context);
    }

    public static void onPageStart(String viewName) {
        MobclickAgent.onPageStart(viewName);
    }

    public static void onPageEnd(String viewName) {
        MobclickAgent.onPageEnd(viewName);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onEventBegin(Context context, String eventId, String label) {
        MobclickAgent.onEventBegin(context, eventId, label);
    }

    public static void onEventEnd(Context context, String eventId, String label) {
        MobclickAgent.onEventEnd(context, eventId, label);
    }
}
