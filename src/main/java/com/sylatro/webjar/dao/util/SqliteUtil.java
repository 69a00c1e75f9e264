package com.sylatro.webjar.dao.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * handle date conversions for database interactions
 */
public class SqliteUtil {
	/**
	 * SimpleDateFormat is not thread-safe, so every method using this shared instance is
	 * synchronized. The array helpers don't touch it.
	 */
	private static SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static {
		// GMT keeps parsed and formatted values in UTC, matching SQLite's datetime('now').
		dFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	/**
	 * Convert string to date.
	 * 
	 * @param source the source
	 * @return the date
	 */
	public static synchronized Date fromDateString(String source) {

		try {
			// Null or blank input maps to null rather than a parse error.
			if (source == null || source.trim().length() <= 0) {
				return null;
			}

			return dFormat.parse(source);
		} catch (ParseException e) {
			throw new RuntimeException("Could not correctly parse date string", e);
		}
	}

	/**
	 * Convert date to sqlite string.
	 * 
	 * @param source
	 *            the source
	 * @return the string
	 */
	public static synchronized String toDateString(Date source) {
		return dFormat.format(source);
	}
	
	/**
	 * Convert date to UTC string representation.
	 * 
	 * @param source
	 *            the source
	 * @return the string
	 */
	public static synchronized String toUTCDateString(Date source) {
		// Same output as toDateString, because the format already runs in GMT.
		return dFormat.format(source);
	}
	
	public static synchronized String toPastDateString(int days) {
		// Days are moved in the JVM's default zone, then the instant is written in GMT.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -days);
		return dFormat.format(cal.getTime());
	}

	public static synchronized String toFutureDateString(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, days);
		return dFormat.format(cal.getTime());
	}

	/**
	 * Convert from sqlite string to array of long.
	 * 
	 * @param source the source
	 * @return the long[]
	 */
	
	public static long[] fromArrayOfLongString(String source) {
		// Only the whole string is trimmed: "1,2,3" gives {1, 2, 3}, but "1, 2" throws
		// NumberFormatException. Null or blank gives an empty array.
		if (source != null && source.trim().length() > 0) {
			String[] splits = source.trim().split(",");
			long[] values = new long[splits.length];

			for (int i = 0 ; i < splits.length ; i++) {
				values[i] = Long.valueOf(splits[i]);
			}

			return values;
		}

		return new long[0];
	}

	/**
	 * Convert from array of long to comma separated string.
	 * 
	 * @param source the source
	 * @return the string
	 */
	public static String toArrayOfLongString(long[] source) {
		// Inverse of fromArrayOfLongString: {1, 2, 3} gives "1,2,3". Null or empty gives "".
		String values = "";
		if (source != null) {
			for (int i = 0 ; i < source.length ; i++) {
				values += source[i];

				if (i < (source.length - 1)) {
					values += ",";
				}
			}
		}
		return values;
	}
}
