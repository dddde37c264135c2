/*
 * Reads and writes single values in the app's private preferences file named by Const.PREF_FILE.
 * Every getter and setter first calls openPref to fill the shared static field, uses it once, then
 * sets it back to null, so that order must hold and the field is empty between calls.
 */
package com.elrelin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class Pref {

	private static SharedPreferences sharedPreferences;
	public static String MY_PREFS = "MY_PREFS";

	public static boolean getBooleanValue(Context context, String name, boolean defaultValue) {
		openPref(context);
		boolean result = sharedPreferences.getBoolean(name, defaultValue);
		sharedPreferences = null;
		return result;
	}

	public static int getIntValue(Context context, String name, int defaultValue) {
		openPref(context);
		int result = sharedPreferences.getInt(name, defaultValue);
		sharedPreferences = null;
		return result;
	}

	/**
	 * Returns defaultValue when the key is absent; SplashActivity passes "" so a missing token
	 * reads as empty.
	 */
	public static String getStringValue(Context context, String name, String defaultValue) {
		openPref(context);
		String result = sharedPreferences.getString(name, defaultValue);
		sharedPreferences = null;
		return result;
	}

	public static void openPref(Context context) {
		// The file name comes from Const.PREF_FILE.
		sharedPreferences = context.getSharedPreferences(Const.PREF_FILE, Context.MODE_PRIVATE);
	}

	public static void removeValue(Context context, String pref) {
		openPref(context);
		Editor editor = sharedPreferences.edit();
		editor.remove(pref);
		editor.commit();
		sharedPreferences = null;
	}

	public static void setBooleanValue(Context context, String name, boolean value) {
		openPref(context);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(name, value);
		editor.commit();
		sharedPreferences = null;
	}

	public static void setIntValue(Context context, String name, int value) {
		openPref(context);
		Editor editor = sharedPreferences.edit();
		editor.putInt(name, value);
		editor.commit();
		sharedPreferences = null;
	}

	/**
	 * commit() writes synchronously on the calling thread, so the call blocks until the value is
	 * stored.
	 */
	public static void setStringValue(Context context, String name, String value) {
		openPref(context);
		Editor editor = sharedPreferences.edit();
		editor.putString(name, value);
		editor.commit();
		sharedPreferences = null;
	}
}
