/*
 * Null-tolerant readers and builders for org.json values. Each opt method looks a key up as given
 * and, if it is absent or JSON null, once more with its first letter's case swapped by
 * swapFirstLetterCase. It returns the caller's default when neither lookup yields a readable
 * value, and exceptions are swallowed rather than thrown. The shared emptyArray and emptyObject
 * report zero length, so the isEmpty checks treat them like null. parseArray and parseObject
 * return null for blank or malformed text.
 */
package com.bellatro.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {
	/**
	 * Both shared instances report a length() of 0, so isEmptyArray and isEmptyObject count them
	 * as empty.
	 */
	public static final JSONArray emptyArray = new EmptyJsonArray();
	public static final JSONObject emptyObject = new EmptyJsonObject();

	/**
	 * JsonArray转换为ArrayList
	 */
	public static List<Map<String, String>> toMapList(JSONArray jsonArray) {
		// jsonArray must be non-null. Elements that are not objects are skipped, so the list can
		// be shorter than the array. Each value becomes its optString form, e.g. {"n":5} maps n to
		// "5".
		List<Map<String, String>> rets = new ArrayList<Map<String, String>>(jsonArray.length());
		for (int i = 0, size = jsonArray.length(); i < size; i++) {
			JSONObject json = jsonArray.optJSONObject(i);
			if (json != null) {
				// HashMap does not keep the JSON key order.
				Map<String, String> values = new HashMap<String, String>();
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String key = it.next();
					values.put(key, json.optString(key));
				}
				rets.add(values);
			}
		}
		return rets;
	}

	/**
	 * 获取JSONObject内boolean,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId" 和
	 * "UserId"可相互替换
	 * 
	 * @param defValue
	 *            默认返回值
	 */
	public static boolean optBoolean(JSONObject json, String key, boolean defValue) {
		try {
			if (key != null || json != null) {
				// The exact key is tried first; a missing or JSON-null value retries with the
				// swapped key, e.g. "userId" then "UserId". A value that getBoolean cannot read
				// leaves defValue.
				if (!json.isNull(key)) {
					defValue = json.getBoolean(key);
				} else {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						defValue = json.getBoolean(key);
					}
				}
			}
		} catch (Exception e) {

		}
		return defValue;
	}

	/**
	 * 获取JSONObject内double,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId"
	 * 和 "UserId"可相互替换
	 */
	public static double optDouble(JSONObject json, String key, double defValue) {
		try {
			if (key != null || json != null) {
				if (!json.isNull(key)) {
					defValue = json.getDouble(key);
				} else {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						defValue = json.getDouble(key);
					}
				}
			}
		} catch (Exception e) {

		}
		return defValue;
	}

	/**
	 * 获取JSONObject内int,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId"
	 * 和 "UserId"可相互替换
	 */
	public static int optInt(JSONObject json, String key, int defValue) {
		try {
			if (key != null || json != null) {
				if (!json.isNull(key)) {
					// The lookup order matches optBoolean. A value getInt cannot read as a number
					// throws, and the catch returns defValue.
					defValue = json.getInt(key);
				} else {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						defValue = json.getInt(key);
					}
				}
			}
		} catch (Exception e) {

		}
		return defValue;
	}

	/**
	 * 获取JSONObject内float,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId"
	 * 和 "UserId"可相互替换
	 */
	public static float optFloat(JSONObject json, String key, float defValue) {
		try {
			if (key != null || json != null) {
				// The value is read as a string and then parsed: 1.5 gives "1.5" and then 1.5f.
				// Text that is not a number makes Float.valueOf throw, leaving defValue.
				if (json.isNull(key)) {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						defValue = Float.valueOf(json.getString(key));
					}
				} else {
					defValue = Float.valueOf(json.getString(key));
				}
			}
		} catch (Exception e) {

		}
		return defValue;
	}

	/**
	 * 获取JSONObject内JSONArray,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId"
	 * 和 "UserId"可相互替换
	 */
	public static JSONArray optJSONArray(JSONObject json, String key, JSONArray defValue) {
		// A null or empty object, or a blank key, returns defValue with no lookup. A value that is
		// not an array also leaves defValue.
		if (isNotEmptyObject(json) && StringUtils.isNotBlank(key)) {
			try {
				if (!json.isNull(key)) {
					defValue = json.getJSONArray(key);
				} else {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						defValue = json.getJSONArray(key);
					}
				}
			} catch (Exception e) {

			}
		}
		return defValue;
	}

	/**
	 * 获取JSONObject内JSONObject,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取
	 * 例如:"userId" 和 "UserId"可相互替换
	 */
	public static JSONObject optJSONObject(JSONObject json, String key, JSONObject defValue) {
		if (isNotEmptyObject(json) && StringUtils.isNotBlank(key)) {
			try {
				if (!json.isNull(key)) {
					defValue = json.getJSONObject(key);
				} else {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						defValue = json.getJSONObject(key);
					}
				}
			} catch (Exception e) {

			}
		}
		return defValue;
	}

	/**
	 * 获取JSONObject内long,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId"
	 * 和 "UserId"可相互替换
	 */
	public static long optLong(JSONObject json, String key, long defValue) {
		try {
			// Both key and json must be non-null here; otherwise defValue is returned without a
			// lookup.
			if (key != null && json != null) {
				if (!json.isNull(key)) {
					defValue = json.getLong(key);
				} else {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						defValue = json.getLong(key);
					}
				}
			}
		} catch (Exception e) {

		}
		return defValue;
	}

	/**
	 * 获取JSONObject内对象,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId"
	 * 和 "UserId"可相互替换
	 */
	public static Object optObject(JSONObject json, String key, Object defValue) {
		try {
			Object value = null;
			if (isNotEmptyObject(json) && StringUtils.isNotBlank(key)) {

				// A JSON null is treated like a missing key, so the swapped key is tried. defValue
				// is replaced only by a non-null value.
				value = json.isNull(key) ? null : json.get(key);
				if (value == null) {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						value = json.get(key);
					}
				}
				if (value != null) {
					defValue = value;
				}
			}

		} catch (Exception e) {

		}
		return defValue;
	}

	/**
	 * 获取JSONObject内String,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId"
	 * 和 "UserId"可相互替换
	 * 
	 * @param defValue
	 *            默认值
	 */
	public static String optString(JSONObject json, String key, String defValue) {
		if (key != null || json != null) {
			try {
				if (!json.isNull(key)) {
					defValue = json.getString(key);
				} else {
					key = swapFirstLetterCase(key);
					if (!json.isNull(key)) {
						defValue = json.getString(key);
					}
				}

			} catch (Exception e) {

			}
		}
		// The text "null" becomes an empty string, whether it was stored in the JSON or passed as
		// defValue; e.g. {"name":"null"} gives "". A null defValue is returned as null.
		return "null".equals(defValue) ? "" : defValue;
	}

	/**
	 * 获取JSONObject内Char,若指定key值与MemberCase不匹配则转换成MemberCase再尝试获取 例如:"userId"
	 * 和 "UserId"可相互替换
	 */
	public static char optChar(JSONObject json, String key, char defValue) {
		// defValue goes in boxed, so value is never null here. The first character of its string
		// form is taken; an empty string value gives defValue.
		Object value = optObject(json, key, defValue);
		return value != null && String.valueOf(value).length() > 0 ? Character.valueOf(String.valueOf(value).charAt(0)).charValue() : defValue;
	}

	/**
	 * 判断JSONArray是否为空
	 */
	public static boolean isEmptyArray(JSONArray json) {
		// null is checked before length, so a null array counts as empty instead of throwing.
		return json == null || json.length() == 0;
	}

	/**
	 * 判断JSONObject是否为空
	 * 
	 * @return boolean类型值
	 */
	public static boolean isEmptyObject(JSONObject json) {
		return json == null || json.length() == 0;
	}

	/**
	 * 判断JSONArray是否为真(非空)
	 * 
	 * @return boolean类型值
	 */
	public static boolean isNotEmptyArray(JSONArray json) {
		return !isEmptyArray(json);
	}

	/**
	 * 判断JSONObject是否为真(非空)
	 * 
	 * @return boolean类型值
	 */
	public static boolean isNotEmptyObject(JSONObject json) {
		return !isEmptyObject(json);
	}

	/**
	 * 字符串首字母大小写互换
	 */
	private static String swapFirstLetterCase(String str) {
		// str must be non-empty, or charAt(0) throws; the opt methods' catch turns that into
		// defValue. For example, in "userId" the 'u' differs from 'U', so the leading "u" becomes
		// "U", giving "UserId".
		char ch = str.charAt(0);
		char upper = Character.toUpperCase(ch);
		if (ch == upper) {
			return str.replaceFirst(String.valueOf(ch), String.valueOf(Character.toLowerCase(ch)));
		} else {
			return str.replaceFirst(String.valueOf(ch), String.valueOf(upper));
		}
	}

	/**
	 * 转换成JSON数组
	 */
	public static JSONArray parseArray(String str) {
		// Blank or malformed text gives null, not emptyArray, so callers must check for null.
		if (StringUtils.isNotBlank(str)) {
			try {
				return new JSONArray(str);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return null;
	}

	/**
	 * 把List<Long>转换为JsonArray
	 */
	public static JSONArray toJsonArray(List<Long> list) {
		// A new, empty array is returned for a null or empty list.
		JSONArray jsonArray = new JSONArray();

		if(list != null && !list.isEmpty()) {
			for(Long item: list) {
				jsonArray.put(item);
			}
		}
		return jsonArray;
	}

	/**
	 * 转换成JSON对象
	 */
	public static JSONObject parseObject(String str) {
		if (StringUtils.isNotBlank(str)) {
			try {
				return new JSONObject(str);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return null;
	}
}
