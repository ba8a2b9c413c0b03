/*
 * Static string helpers: extracting signed digit runs, classifying file names by extension,
 * numeric checks, parsing that falls back to 0, and formatting large counts as styled "Thousand"
 * or "Million" text. getFileType depends on getExtension and the extensionTypes map.
 */
package com.mobile.indiapp.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import app.util2.SpanBuilder;

import com.mobile.indiapp.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StringUtils {

	static {
		Pattern.compile("\\S*[?]\\S*");
	}

	public static String extractDigits(String src) {
		// All matches are joined with nothing between them, so "a-12b3" yields "-123".
		Pattern pattern = Pattern.compile("-?\\d+");
		Matcher m = pattern.matcher(src);
		StringBuilder builder = new StringBuilder();
		while (m.find())
			builder.append(m.group());
		return builder.toString();
	}

	// file extension -> file type
	public static final HashMap<String, Integer> extensionTypes = new HashMap<String, Integer>() {
		{
			put("apk", 0);

			put("mpga", 4);
			put("mp3", 4);
			put("wav", 4);
			put("wma", 4);
			put("wmv", 4);

			put("bmp", 2);
			put("gif", 2);
			put("jpeg", 2);
			put("jpg", 2);
			put("png", 2);

			put("aup", 1);

			put("3gp", 5);
			put("avi", 5);
			put("m4u", 5);
			put("m4v", 5);
			put("mp2", 5);
			put("mp4", 5);
			put("mpe", 5);
			put("mpeg", 5);
			put("mpg", 5);
			put("mpg4", 5);
			put("rmvb", 5);

			put("so", 9);
		}
	};

	public static int getFileType(String source) {
		String extension = getExtension(source);
		if (TextUtils.isEmpty(extension)) {
			return -1;
		}
		// The lookup is case-sensitive and the keys are lowercase, so "PNG" gives −1.
		Integer type = extensionTypes.get(extension);
		return type == null ? -1 : type;
	}

	/**
	 * 利用正则表达式判断字符串是否是数字
	 */
	public static boolean isNumeric(String str) {
		// The star allows zero digits, so "" and "-" also return true.
		Pattern pattern = Pattern.compile("-?[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	public static String getExtension(String source) {
		String path = Uri.parse(source).getLastPathSegment();

		if (!TextUtils.isEmpty(path) && path.contains(".")) {
			String[] items = path.split("\\.");
			return items[items.length - 1];
		}
		return null;
	}

	public static int parseIntSafe(String str) {
		// isDigitsOnly rejects a minus sign, so "-5" returns 0. A digit string beyond int range
		// still reaches parseInt, which throws NumberFormatException.
		if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {
			return 0;
		}
		return Integer.parseInt(str);
	}

	public static long parseLongSafe(String str) {
		if (TextUtils.isEmpty(str) || !TextUtils.isDigitsOnly(str)) {
			return 0;
		}
		return Long.parseLong(str);
	}

	public static CharSequence formatCount(String count, Context context) {

		if (TextUtils.isEmpty(count)) {
			return "0";
		}

		boolean digitsOnly = TextUtils.isDigitsOnly(count);
		if (!digitsOnly) {
			return count;
		}

		// Only digit strings get here, but one longer than a long can hold makes valueOf throw.
		long num = Long.valueOf(count);

		SpanBuilder spanBuilder = new SpanBuilder(context);
		// Examples: "10000" stays "10000", "25000" becomes "25+ Thousand", "1000000" becomes
		// "1000+ Thousand", and "3500000" becomes "3+ Million". Division truncates.
		if (num <= 10000) {
			spanBuilder.append(String.valueOf(num));
			return spanBuilder.build();
		}

		if (num <= 1000000) {
			spanBuilder.setColorRes(R.color.Accent);
			spanBuilder.append(String.valueOf(num / 1000));
			spanBuilder.append("+ ");

			spanBuilder.setColorRes(R.color.text_light_color_second);
			spanBuilder.append("Thousand");

			return spanBuilder.build();
		}

		spanBuilder.setColorRes(R.color.Accent);
		spanBuilder.append(String.valueOf(num / 1000000));
		spanBuilder.append("+ ");

		spanBuilder.setColorRes(R.color.text_light_color_second);
		spanBuilder.append("Million");

		return spanBuilder.build();
	}
}
