package com.bellatro.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.bellatro.client.android.news.application.BaseApplication;

public class DisplayUtils {

	/**
	 * Every method except getScreenSize resolves resources through the application context.
	 */
	private static Context getContext() {
		return BaseApplication.getContext();
	}

	/**
	 * drawable兼容方法
	 */
	public static Drawable getDrawable(int id) {
		return getContext().getResources().getDrawable(id);
	}

	/**
	 * ColorStateList兼容方法
	 */
	public static ColorStateList getColorStateList(int id) {
		return getContext().getResources().getColorStateList(id);
	}

	/**
	 * 四舍五入的除法
	 *
	 * @param a 被除数
	 *
	 * @param b 除数
	 *
	 * @return 商
	 */
	public static int divideRounded(float a, float b) {
		// Adding 0.5 before the int cast rounds half up for non-negative results, e.g. 7 / 2 = 3.5
		// gives 4.
		return (int) (a / b + 0.5f);
	}

	/**
	 * 像素转换为DP
	 */
	public static int pxToDp(float px) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Example: 300 px at density 2.0 gives 150 dp.
		return (int)(px / scale +0.5f);
	}

	/**
	 * 四舍五入的乘法
	 *
	 * @param a
	 *            被乘数
	 * @param b
	 *            乘数
	 *
	 * @return 积
	 */
	public static int productRounded(float a, float b) {
		return (int) (a * b + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(float dpValue) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Example: 11 dp at density 1.5 gives 16.5, rounded to 17 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 四舍五入的除法
	 *
	 * @param a 被除数
	 *
	 * @param b 除数
	 *
	 * @return 商
	 */
	public static int quotientRounded(float a, float b) {
		return (int) (a / b + 0.5f);
	}

	/**
	 * 四舍五入的乘法
	 *
	 * @param a 被乘数
	 *
	 * @param b 乘数
	 *
	 * @return 积
	 */
	public static int multiplyRounded(float a, float b) {
		return (int) (a * b + 0.5f);
	}


	/**
	 * 获取手机屏幕的宽高 0宽度值 1高度值
	 */
	public static int[] getScreenSize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// Index 0 is the width and index 1 the height, read from the default display at call time.
		return new int[] { wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight() };
	}
}
