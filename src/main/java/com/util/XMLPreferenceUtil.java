/*
 * Thin static wrappers over one private SharedPreferences file named settings, which is fetched
 * through the given Context on every call. Getters return the default for an absent key. Reading a
 * key that was stored as another type throws ClassCastException. Each put builds a separate
 * one-key edit.
 */
package com.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file. The plain puts commit at once; the
 * "Apply" puts write in the background.
 */
public class XMLPreferenceUtil {
	private static final String XML_FILE_NAME = "settings";

	private static SharedPreferences prefs(Context context) {
		// The platform caches SharedPreferences per name, so fetching it on each call does not
		// re-read the file.
		return context.getSharedPreferences(XML_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit() writes on the calling thread and returns whether it succeeded; these wrappers
		// drop that result.
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static void putBooleanApply(Context context, String key, boolean value) {
		// apply() updates memory at once, so a following get sees the value before the disk write
		// ends.
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void putLongApply(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).apply();
	}

	public static void putStringApply(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}
}
