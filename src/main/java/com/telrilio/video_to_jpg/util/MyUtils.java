/*
 * Static helpers over the app's default shared preferences, plus a privacy policy dialog and a way
 * to launch another installed app. The put methods use apply, so the new value can be read at once
 * while the disk write finishes in the background. The get methods return the default when the key
 * was never stored.
 */
package com.telrilio.video_to_jpg.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;

import com.telrilio.video_to_jpg.R;

public class MyUtils {

	public static boolean getPrefBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void putPrefBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static int getPrefInt(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static void putPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}

	public static void showPrivacyPolicy(Activity activity) {
		// The OK button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(R.string.privacy_policy)
				.setMessage(R.string.privacy_policy_text)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void startApp(Activity activity, String packageName) {
		activity.startActivity(activity.getPackageManager().getLaunchIntentForPackage(packageName));
	}
}
