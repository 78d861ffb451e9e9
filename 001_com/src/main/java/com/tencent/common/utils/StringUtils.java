package com.tencent.common.utils;

import android.graphics.Paint;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** String helpers: empty/equal tests, lenient number parsing, size and speed text, text measuring. */
public class StringUtils {

	private static final Random RANDOM = new Random();

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Null-safe equality: two nulls are equal. */
	public static boolean isStringEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isStringEqualsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long parseLong(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static float parseFloat(String s, float def) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** Comma-separated list of the ints; read back by {@link #parseInts}. */
	public static String intsToString(List<Integer> ints) {
		StringBuilder sb = new StringBuilder();
		if (ints != null) {
			for (Integer i : ints) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(i);
			}
		}
		return sb.toString();
	}

	/** The ints of a comma-separated list; parts that are no number are skipped. */
	public static ArrayList<Integer> parseInts(String s) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (!isEmpty(s)) {
			for (String part : s.split(",")) {
				try {
					list.add(Integer.valueOf(part.trim()));
				} catch (NumberFormatException e) {
				}
			}
		}
		return list;
	}

	/** Size with a unit: B, K, M or G, one decimal above bytes. */
	public static String getSizeString(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "K", "M", "G" };
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}

	public static String getDownloadSizeString(long size) {
		return getSizeString(size);
	}

	/** The size that a download saves, as size text. */
	public static String getSaveFlowSizeString(long size) {
		return getSizeString(size);
	}

	public static String getSkinSizeString(int size) {
		return getSizeString(size);
	}

	/** Speed from bytes per millisecond, as size per second with the given decimals. */
	public static String getSpeedString(float bytesPerMs, int decimals) {
		double bytesPerSecond = bytesPerMs * 1000.0;
		String[] units = { "B/s", "KB/s", "MB/s", "GB/s" };
		int unit = 0;
		while (bytesPerSecond >= 1024 && unit < units.length - 1) {
			bytesPerSecond /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%." + decimals + "f%s", bytesPerSecond, units[unit]);
	}

	public static String byteToHexString(byte[] bytes) {
		return ByteUtils.byteToHexString(bytes);
	}

	/** A string of count random digits. */
	public static String RandomNumberString(int count) {
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++) {
			sb.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return sb.toString();
	}

	public static boolean haveChineseChar(String s) {
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c >= '\u4e00' && c <= '\u9fa5') {
					return true;
				}
			}
		}
		return false;
	}

	public static String dataFormatTranslator(long time, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
	}

	public static int getStringWidth(String s, int textSize) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		return (int) Math.ceil(paint.measureText(s));
	}

	public static int getStringHeight(int textSize) {
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/** The text cut to fit maxWidth, ending in "..." when cut. */
	public static String textCutoff(String text, Paint paint, int maxWidth) {
		if (text == null || paint.measureText(text) <= maxWidth) {
			return text;
		}
		String ellipsis = "...";
		int end = text.length();
		while (end > 0 && paint.measureText(text, 0, end) + paint.measureText(ellipsis) > maxWidth) {
			end--;
		}
		return text.substring(0, end) + ellipsis;
	}
}
