/*
 * Reads and writes strings in one private preferences file. put uses commit, which writes
 * synchronously, so a read right after sees the new value.
 */
package com.valnenix.utils;

import android.content.Context;

/**
 * 本地保存的设置（登录名、密码等）
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "wuliuvip";

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void put(Context context, String key, String value) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
