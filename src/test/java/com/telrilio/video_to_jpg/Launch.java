/*
 * Drives a launch under Robolectric and prints what the user would see. Robolectric records
 * started services without running them, so the loop takes each started intent in turn, loads its
 * class by name and runs it. This lets SetupService load the saved settings. The main looper is
 * then idled so that posted work such as dialogs appears.
 */
package com.telrilio.video_to_jpg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrilio.video_to_jpg.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start, as a phone does it: mvn -q test -Dtest=Launch. It starts MainActivity with the
 * launcher's intent on mounted storage, runs the services it starts, and prints what is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// The launcher's intent carries ACTION_MAIN and CATEGORY_LAUNCHER, as a home screen sends
		// it.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(i.getComponent().getClassName());
			Robolectric.buildService(service, i).create().startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== Screen");
		print(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		// Returning here also skips the children, which could not be shown anyway.
		if (!view.isShown())
			return;
		// Empty TextViews are left out so that only visible text is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
