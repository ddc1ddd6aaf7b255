/*
 * Formats amounts with two fixed decimals, optionally grouped, and trims a whole-number ".00" for
 * display. formatPriceSpan builds a styled price with a currency sign, sized parts and an optional
 * "/unit" suffix. All formatting goes through the two shared DecimalFormat instances, whose US
 * symbols let the code search for ".00" and split at ".". The parse methods turn any object's
 * toString into a number, returning the default when the object is null or cannot be parsed.
 */
package com.bellatro.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class MoneyFormat {
	
	/**
	 * Both formats always print two decimals; the grouped one adds separators, e.g. 1234.5 gives
	 * "1,234.50". Symbols are always '.' and ',', whatever the default locale, as the
	 * methods below look for ".00" and split at '.'.
	 */
	public static final DecimalFormat plainFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	
	public static final DecimalFormat groupedFormat = new DecimalFormat(",##0.00", DecimalFormatSymbols.getInstance(Locale.US));
	
	static {
		// plainFormat never inserts separators; groupedFormat groups digits by three, as its
		// pattern gives.
		plainFormat.setGroupingUsed(false);
		groupedFormat.setGroupingUsed(true);
	}

	/** 分组显示并截取00 */
	public static final String formatGroupedTrimmed(double value) {
		String str = groupedFormat.format(value);
		// 1234 gives "1,234.00" and then "1,234"; 1234.5 keeps "1,234.50".
		return str.replace(".00", "").trim();
	}
	
	/** 格式货币符号: ￥ */
	public static final String formatYuan(double value) {
		String str = groupedFormat.format(value).replace(".00", "");
		// Prefixes the yuan sign and a space, e.g. 1234 gives "￥ 1,234".
		return "\uffe5 " + str.trim();
	}
	
	/** 保留两位小数并分组显示 */
	public static final String formatGrouped(double value) {
		String str = groupedFormat.format(value);
		return str.trim();
	}
	
	/** 不分组显示并截取00 */
	public static final String formatPlain(double value) {
		// This works like formatGroupedTrimmed but without separators: 1234 gives "1234", and
		// 1234.5 gives "1234.50".
		String str = plainFormat.format(value);
		str = str.replace(".00", "");
		return str.trim();
	}
	
	/**
	 * 根据指定值返回标准价格
	 */
	public static final CharSequence formatPriceSpan(double value, String unit) {
		SpannableString priceSpan;
		String price = groupedFormat.format(value).trim();
		int mem1StartPos;
		int mem1EndPos;
		int mem2StartPos;
		int mem2EndPos;
		int mem3StartPos;
		int mem3EndPos;
		String unitTxt = "";
		// For whole amounts, 1234 with unit "kg" gives "￥ 1,234/kg": the sign at 0..2 is 13 dip,
		// the number at 2..7 is 16 dip, and the unit at 7..10 is 14 dip. The first colour covers
		// the sign and number, and the second covers the unit.
		if (price.contains(".00")) {
			price = price.replace(".00", "");
			if (!StringUtils.isBlank(unit)) {
				// A blank unit adds no suffix, so the last size and colour spans cover zero
				// characters.
				unitTxt = "/" + unit;
			}
			priceSpan = new SpannableString("\uffe5 " + price + unitTxt);
			mem1StartPos = 0;
			mem1EndPos = "\uffe5 ".length();
			priceSpan.setSpan(new AbsoluteSizeSpan(13, true), mem1StartPos, mem1EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);

			mem2StartPos = mem1EndPos;
			mem2EndPos = ("\uffe5 " + price).length();
			priceSpan.setSpan(new AbsoluteSizeSpan(16, true), mem2StartPos, mem2EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);

			mem3StartPos = mem2EndPos;
			mem3EndPos = ("\uffe5 " + price + unitTxt).length();
			priceSpan.setSpan(new AbsoluteSizeSpan(14, true), mem3StartPos, mem3EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);

			priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), mem1StartPos, mem2EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), mem2EndPos, mem3EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// Otherwise the text is split at the decimal point. The integer part with its point is
			// drawn at 16 dip and the fraction digits at 13, e.g. 12.5 gives "12." and "50".
			String[] parts = price.split("\\.");
			String integerPart = parts[0] + ".";
			String fractionPart = parts[1];
			if (!StringUtils.isBlank(unit)) {
				unitTxt = "/" + unit;
			}
			priceSpan = new SpannableString("\uffe5 " + integerPart + fractionPart + unitTxt);
			mem1StartPos = 0;
			mem1EndPos = "\uffe5 ".length();
			priceSpan.setSpan(new AbsoluteSizeSpan(13, true), mem1StartPos, mem1EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);

			mem2StartPos = mem1EndPos;
			mem2EndPos = ("\uffe5 " + integerPart).length();
			priceSpan.setSpan(new AbsoluteSizeSpan(16, true), mem2StartPos, mem2EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);

			mem3StartPos = mem2EndPos;
			mem3EndPos = ("\uffe5 " + integerPart + fractionPart).length();
			priceSpan.setSpan(new AbsoluteSizeSpan(13, true), mem3StartPos, mem3EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The unit span starts after the fraction digits. The first colour runs through the
			// fraction, and the second covers only the unit.
			int mem4StartPos = mem3EndPos;
			int mem4EndPos = ("\uffe5 " + integerPart + fractionPart + unitTxt).length();
			priceSpan.setSpan(new AbsoluteSizeSpan(14, true), mem4StartPos, mem4EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);

			priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), mem1StartPos, mem3EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
			priceSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#888888")), mem3EndPos, mem4EndPos, priceSpan.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return priceSpan;
	}

	/** 整型转换 */
	public static final int parseInt(Object obj, int defValue) {
		try {
			if (obj != null) {
				// Parsing goes through toString, so "12" and the Integer 12 both work, but "12.5"
				// or " 12" throw and keep defValue.
				defValue = Integer.valueOf(obj.toString()).intValue();
			}
		} catch (Exception e) {

		}
		return defValue;
	}

	/** 双精度浮点转换 */
	public static final double parseDouble(Object obj, double defValue) {
		try {
			if (obj != null) {
				// Accepts any text Double.valueOf does, such as "12.5" or "1e3"; a Number argument
				// round-trips through its string form.
				defValue = Double.valueOf(obj.toString()).doubleValue();
			}
		} catch (Exception e) {
			
		}
		return defValue;
	}
	
	/** 浮点转换 */
	public static final float parseFloat(Object obj, float defValue) {
		try {
			if (obj != null) {
				defValue = Float.valueOf(obj.toString()).floatValue();
			}
		} catch (Exception e) {
			
		}
		return defValue;
	}

	/** 长整型转换 */
	public static final long parseLong(Object obj, long defValue) {
		try {
			if (obj != null) {
				defValue = Long.valueOf(obj.toString()).longValue();
			}
		} catch (Exception e) {
			
		}
		return defValue;
	}

}
