/*
 * A JSONArray whose length() reports zero, so emptiness checks count it as empty.
 */
package com.bellatro.util;

import org.json.JSONArray;

final class EmptyJsonArray extends JSONArray {
	
	/** 长度恒为0 */
	@Override
	public int length() {
		return 0;
	}
	
}
