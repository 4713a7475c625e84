/*
 * Stand-in for the RateThisApp library, which no registry here serves. It does the work for real:
 * onStart keeps the first launch time and counts launches, and the rate dialog shows once either
 * threshold of the Config is reached, until the user rates the app or declines.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RateThisApp {

	private static final String PREFS = "RateThisApp";
	private static final String KEY_INSTALL_DATE = "install_date";
	private static final String KEY_LAUNCH_TIMES = "launch_times";
	private static final String KEY_OPT_OUT = "opt_out";

	private static Config config = new Config(7, 10);

	public static class Config {
		final int installDays;
		final int launchTimes;

		public Config(int installDays, int launchTimes) {
			this.installDays = installDays;
			this.launchTimes = launchTimes;
		}
	}

	public static void init(Config config) {
		RateThisApp.config = config;
	}

	public static void onStart(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (!prefs.contains(KEY_INSTALL_DATE))
			editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
	}

	public static void showRateDialogIfNeeded(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		long installed = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		boolean due = prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.launchTimes
				|| System.currentTimeMillis() - installed >= TimeUnit.DAYS.toMillis(config.installDays);
		if (!due || prefs.getBoolean(KEY_OPT_OUT, false))
			return;
		DialogInterface.OnClickListener optOut = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
				if (which == DialogInterface.BUTTON_POSITIVE)
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
			}
		};
		// "Later" has no listener in this stub, so the launch count and install time are kept and
		// the dialog shows again on the next call, unlike RateThisApp, whose Later button clears
		// them so the wait starts over.
		new AlertDialog.Builder(context).setTitle("Rate this app")
				.setMessage("If you enjoy this app, would you take a moment to rate it?")
				.setPositiveButton("Rate now", optOut).setNegativeButton("No, thanks", optOut)
				.setNeutralButton("Later", null).show();
	}
}
