/*
 * Parses booleans from toString: only a case-insensitive "true" gives true, and any other non-null
 * text gives false.
 */
package com.bellatro.util;

public final class ValueParser {

	/** 布尔值转换 */
	public static final boolean parseBoolean(Object obj, boolean defaultValue) {
		try {
			if (obj != null) {
				defaultValue = Boolean.valueOf(obj.toString()).booleanValue();	
			}
		} catch (NumberFormatException e) {

		}
		return defaultValue;
	}

}
