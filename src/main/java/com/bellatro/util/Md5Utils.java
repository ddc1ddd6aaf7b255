/*
 * Computes MD5 digests as 32 lowercase hex characters, either from a string's bytes in the
 * platform default charset or from raw bytes.
 */
package com.bellatro.util;

public final class Md5Utils {
	
	/**
	 * 计算字符串的md5
	 * <br/>如果该字符串为空('', null)那么计算结果也是和""相同
	 */
	public static String md5(String plainText) {
		String ret=plainText;
		if(plainText==null){
			ret="";
		}
		return md5Hex(ret.getBytes());
	}
	
	/**
	 * 计算MD5签名值并生成16进制字符串
	 */
	public static String md5Hex(byte[] data){
		String result = null;
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(data);
			byte tmp[] = md.digest();
			char str[] = new char[16 * 2];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte byte0 = tmp[i];
				// The high nibble comes first. The >>> 4 and & 0xf mask out sign extension, so
				// byte -85 (0xAB) gives 'a' then 'b'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			result = new String(str);
		} catch (Exception ex) {
			Logger.logException(ex);
		}
		return result;
	}
}
