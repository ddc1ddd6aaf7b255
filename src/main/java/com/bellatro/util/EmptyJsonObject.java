/*
 * A JSONObject whose length() reports zero, so emptiness checks count it as empty.
 */
package com.bellatro.util;

import org.json.JSONObject;

final class EmptyJsonObject extends JSONObject {
	
	/** 长度恒为0 */
	@Override
	public int length() {
		return 0;
	}
	
}
