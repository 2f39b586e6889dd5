package com.ralteno.krome.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

public class SystemPreferencesHelper {

	/**
	 * Name of the preferences file that all methods use except the *Default* ones, which use the
	 * app's default preferences file. A key written to one is not visible in the other.
	 */
	private final static String PREFS_NAME = "KROME_PHOTOS_PREFS";

	/**
	 * Saves a String preference.
	 * @param context
	 * @param id
	 * @param value
	 */
	public static void savePreference(Context context, String id, String value) {
		// commit() writes to disk before returning, blocking the calling
		// thread, and its success flag is ignored here.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(id, value);
		editor.commit();
	}

	/**
	 * Saves a boolean preference.
	 * @param context
	 * @param id
	 * @param value
	 */
	public static void savePreference(Context context, String id, boolean value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(id, value);
		editor.commit();
	}
	
	/**
	 * Saves a int preference.
	 * @param context
	 * @param id
	 * @param value
	 */
	public static void savePreference(Context context, String id, int value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(id, value);
		editor.commit();
	}
	
	/**
	 * Saves a long preference.
	 * @param context
	 * @param id
	 * @param value
	 */
	public static void savePreference(Context context, String id, long value) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(id, value);
		editor.commit();
	}
	
	/**
	 * Saves a String preference, Base64-encoded.
	 * @param context
	 * @param id
	 * @param value
	 */
	public static void saveEncryptPreference(Context context, String id, String value) {
		try {
			// Stores Base64 of the bytes in the platform charset, and the DEFAULT flags add a
			// trailing newline: "abc" becomes "YWJj\n". A null value throws inside the try, so
			// nothing is saved and no error is reported.
			String token = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(id, token);
			editor.commit();
		} catch (Exception e) {}
	}
	
	/**
	 * Saves a boolean preference.
	 * @param context
	 * @param id
	 * @param value
	 */
	public static void saveDefaultPreference(Context context, String id, boolean value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(id, value);
		editor.commit();
	}

	/**
	 * Removes a preference
	 * @param context
	 * @param id
	 */
	public static void removePreference(Context context, String id) {
		// Only touches the PREFS_NAME file.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(id);
		editor.commit();
	}
	
	/**
	 * Returns a preference by ID, or false if there isn't one
	 * @param context
	 * @param id
	 * @return
	 */
	public static boolean getDefaultPreferenceBool(Context context, String id) {
		return getDefaultPreferenceBool(context, id, false);
	}

	/**
	 * Returns a preference by ID, or the default value if there isn't one
	 * @param context
	 * @param id
	 * @param defaultValue - The default value to be returned if no preference can be found
	 * @return
	 */
	public static boolean getDefaultPreferenceBool(Context context, String id, boolean defaultValue) {
		// Any failure, including a stored value of another type, falls back to defaultValue
		// without logging.
		boolean ans = defaultValue;
		try {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			ans = settings.getBoolean(id, defaultValue);
		} catch (Exception e) {
		}
		return ans;
	}
	
	/**
	 * Returns a preference by ID, or an empty value if there isn't one
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getPreference(Context context, String id) {
		return getPreference(context, id, "");
	}

	/**
	 * Returns a preference by ID, or the default value if there isn't one
	 * @param context
	 * @param id
	 * @param defaultValue - The default value to be returned if no preference can be found
	 * @return
	 */
	public static String getPreference(Context context, String id, String defaultValue) {
		String ans = defaultValue;
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			ans = settings.getString(id, defaultValue);
		} catch (Exception e) {
			// Unlike the other getters, this one logs failures, such as a ClassCastException when
			// the key holds a non-String.
			Log.e("ERROR PREFERENCE GETTING!!", e.toString());
		}
		return ans;
	}
	
	/**
	 * Returns a preference by ID, or false if there isn't one
	 * @param context
	 * @param id
	 * @return
	 */
	public static boolean getPreferenceBool(Context context, String id) {
		return getPreferenceBool(context, id, false);
	}

	/**
	 * Returns a preference by ID, or the default value if there isn't one
	 * @param context
	 * @param id
	 * @param defaultValue - The default value to be returned if no preference can be found
	 * @return
	 */
	public static boolean getPreferenceBool(Context context, String id, boolean defaultValue) {
		boolean ans = defaultValue;
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			ans = settings.getBoolean(id, defaultValue);
		} catch (Exception e) {
		}
		return ans;
	}
	
	/**
	 * Returns a preference by ID, or 0 if there isn't one
	 * @param context
	 * @param id
	 * @return
	 */
	public static long getPreferenceLong(Context context, String id) {
		return getPreferenceLong(context, id, 0);
	}

	/**
	 * Returns a preference by ID, or the default value if there isn't one
	 * @param context
	 * @param id
	 * @param defaultValue - The default value to be returned if no preference can be found
	 * @return
	 */
	public static long getPreferenceLong(Context context, String id, long defaultValue) {
		long ans = defaultValue;
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			ans = settings.getLong(id, defaultValue);
		} catch (Exception e) {
		}
		return ans;
	}
	
	/**
	 * Returns a preference by ID, or -1 if there isn't one
	 * @param context
	 * @param id
	 * @return
	 */
	public static int getPreferenceInt(Context context, String id) {
		// The default here is -1, not 0 as for getPreferenceLong, so a stored 0 can be told apart
		// from a missing key.
		return getPreferenceInt(context, id, -1);
	}

	/**
	 * Returns a preference by ID, or the default value if there isn't one
	 * @param context
	 * @param id
	 * @param defaultValue - The default value to be returned if no preference can be found
	 * @return
	 */
	public static int getPreferenceInt(Context context, String id, int defaultValue) {
		int ans = defaultValue;
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			ans = settings.getInt(id, defaultValue);
		} catch (Exception e) {
		}
		return ans;
	}
	
	/**
	 * Returns a Base64-decoded preference by ID, an empty value if there isn't one,
	 * or null if it can't be decoded
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getEncryptPreference(Context context, String id) {
		String ans = null;
		try {
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// A missing key decodes "" to an empty string, not null. Null comes only from a failed
			// read or malformed Base64.
			String encrypt = settings.getString(id, "");
			ans = new String(Base64.decode(encrypt, Base64.DEFAULT));
		} catch (Exception e) {
		}
		return ans;
	}
	
	/**
	 * Removes ALL preferences
	 * @param context
	 */
	public static void clearPreference(Context context) {
		// Clears only the PREFS_NAME file; the default preferences file is left intact.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
	
}
