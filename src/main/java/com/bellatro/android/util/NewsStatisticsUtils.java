/*
 * Builds one fixed set of request statistics parameters on first use. It hands them out either
 * merged into a caller's parameter map or as a URL-encoded query string. getParams fills the
 * shared static map lazily under the class lock, so both public methods see the same values in the
 * same insertion order.
 */
package com.bellatro.android.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bellatro.client.android.news.R;
import com.bellatro.client.android.news.application.BaseApplication;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 旧版接口的统计参数(版本、系统、设备、型号、设备号)，与NewsApiClient.loadJson附加的参数相同。
 * 取值只生成一次，保持不变，因为它们也进入缓存键。
 */
public final class NewsStatisticsUtils {

	private static Map<String, String> statisticsParams;

	/**
	 * Synchronized so two threads on the first call cannot each build and assign a map; later
	 * calls return the cached one. It reads the application context, so BaseApplication.onCreate
	 * must have run before the first call.
	 */
	private static synchronized Map<String, String> getParams() {
		if (statisticsParams == null) {
			Context context = BaseApplication.getInstance();
			String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("vflag", context.getString(R.string.app_version));
			params.put("vMobileFlag", "android");
			params.put("vMobileDevice", Build.DEVICE);
			params.put("vMobileModel", Build.MODEL);
			// getDeviceId may return null; storing an empty string instead keeps nulls out of the
			// map, which getStatisticsParam passes value by value to URLEncoder.encode.
			params.put("imei", deviceId != null ? deviceId : "");
			statisticsParams = params;
		}
		return statisticsParams;
	}

	/** 把统计参数加入请求参数 */
	public static void addStatisticsParam(Map<String, String> params) {
		// putAll overwrites any keys of the same name that the caller already set.
		params.putAll(getParams());
	}

	/** 统计参数的查询串，如 "vflag=2.0&vMobileFlag=android&..." */
	public static String getStatisticsParam() {
		StringBuilder query = new StringBuilder();
		try {
			// LinkedHashMap keeps insertion order, so the query always lists vflag, vMobileFlag,
			// vMobileDevice, vMobileModel, imei; only the values are encoded, the keys are
			// appended as they are.
			for (Map.Entry<String, String> entry : getParams().entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// utf-8 is always supported
		}
		return query.toString();
	}
}
