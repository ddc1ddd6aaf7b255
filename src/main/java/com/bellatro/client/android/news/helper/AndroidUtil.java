/*
 * Static helpers that route every lookup through the BaseApplication singleton. The application
 * context backs the resource getters, view inflation and the dp/px conversions, and the
 * main-thread Handler backs post, postDelayed and removeCallbacks. runOnUiThread combines
 * isMainThread and post, so a Runnable either runs at once or is queued on the main looper.
 * Nothing is cached here; each call asks BaseApplication again.
 */
package com.bellatro.client.android.news.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.bellatro.client.android.news.application.BaseApplication;

/**
 * 和Android相关的一些工具方法
 */
public class AndroidUtil {
    /**
     * 得到App上下文对象
     */
    public static Context getAppContext() {
        return BaseApplication.getInstance();
    }

    /**
     * 得到主线程对象
     */
    public static Thread getMainThread() {
        return BaseApplication.getMainThread();
    }

    /**
     * 得到主线程id
     */
    public static long getMainThreadId() {
        return BaseApplication.getMainThreadId();
    }

    /**
     * px转换dp
     */
    public static int pxToDp(int px) {
        // Adding 0.5 before the int cast rounds positive results to the nearest whole dp; for
        // example, 25 px at density 2.0 gives 12.5 + 0.5 = 13.
        float density = getAppContext().getResources().getDisplayMetrics().density;
        int dp = (int) (px / density + .5f);
        return dp;
    }

    /**
     * dp转换px
     */
    public static int dpToPx(int dp) {
        float density = getAppContext().getResources().getDisplayMetrics().density;
        // The same rounding applies in this direction: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0,
        // which is cast to 5 px.
        int px = (int) (dp * density + .5f);
        return px;
    }


    /**
     * 主线程Handler
     */
    public static Handler getMainHandler() {
        return BaseApplication.getMainHandler();
    }

    /**
     * Runnable对象延时执行
     *
     * @param r           Runnable对象
     * @param delayMillis 毫秒
     */
    public static boolean postDelayed(Runnable r, long delayMillis) {
        // Returns the Handler's result, which is false when the Runnable could not be placed in
        // the queue, usually because the looper is exiting.
        return getMainHandler().postDelayed(r, delayMillis);
    }

    /**
     * Runnable对象立刻执行
     *
     * @param r Runnable对象
     */
    public static boolean post(Runnable r) {
        return getMainHandler().post(r);
    }

    /**
     * Runnable对象从消息队列中移除
     */
    public static void removeCallbacks(Runnable r) {
        // Removes only pending posts of this exact Runnable instance, so callers must keep the
        // reference they posted.
        getMainHandler().removeCallbacks(r);
    }

    // ================================================================================================
    // Helper
    // ================================================================================================

    public static View inflateView(int layoutId) {
        // With a null root, the layout's own root layout attributes are not applied, and the
        // inflated views are themed by the application context rather than by an activity.
        return LayoutInflater.from(AndroidUtil.getAppContext()).inflate(layoutId, null);
    }

    // ================================================================================================
    // Resource
    // ================================================================================================

    public static Resources getResources() {
        return getAppContext().getResources();
    }

    /**
     * 得到string.xml中的字符串
     */
    public static String getString(int stringId) {
        return getResources().getString(stringId);
    }

    /**
     * 得到string.xml中的一组字符串
     */
    public static String[] getStringArray(int stringArrayId) {
        return getResources().getStringArray(stringArrayId);
    }

    /**
     * 得到dimens.xml中的尺寸像素值
     */
    public static int getDimensionPixelSize(int dimenId) {
        return getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * 得到Drawable
     */
    public static Drawable getDrawable(int drawableResId) {
        return getResources().getDrawable(drawableResId);
    }

    /**
     * 获取颜色
     */
    public static int getColor(int colorResId) {
        return getResources().getColor(colorResId);
    }

    /**
     * 获取色彩选择器
     */
    public static ColorStateList getColorStateList(int colorResId) {
        return getResources().getColorStateList(colorResId);
    }

    // ================================================================================================
    // Runnable
    // ================================================================================================

    //判断是否运行在UI主线程
    public static boolean isMainThread() {
        //当前线程id
        int currentThreadId = android.os.Process.myTid();
        // Compares the kernel thread id from Process.myTid with the id that BaseApplication holds
        // for the main thread.
        return currentThreadId == getMainThreadId();
    }

    //运行在主线程中
    public static void runOnUiThread(Runnable r) {
        // On the main thread the Runnable runs synchronously before this method returns; on any
        // other thread it is posted and the post result is discarded.
        if (AndroidUtil.isMainThread()) {
            r.run();
        } else {
            AndroidUtil.post(r);
        }
    }
}
