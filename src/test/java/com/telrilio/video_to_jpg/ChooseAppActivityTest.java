/*
 * Robolectric tests of the app chooser. They register fake launcher apps in the shadow package
 * manager, read the labels the grid shows, type into the filter field and tap a cell. The expected
 * list holds only the fake apps, in label order ignoring case. The filter keeps the labels that
 * contain the typed text in any case.
 */
package com.telrilio.video_to_jpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telrilio.video_to_jpg.base.ChooseAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ChooseAppActivityTest {

	private static void install(String packageName, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// The label set here is the text the grid's title shows.
		pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
	}

	private static String names(GridView grid) {
		// The filter runs on a thread of its own and publishes on the main thread.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		// Idling the main looper after the others lets the posted results reach the adapter before
		// the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getCount(); i++) {
			// A null convert view makes the adapter inflate a fresh row for each position.
			TextView title = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.title);
			names.append(title.getText()).append(';');
		}
		return names.toString();
	}

	@Test
	public void listsOtherAppsSortedFiltersAndStartsTheTappedOne() {
		install("org.example.zip", "zip");
		install("org.example.camera", "Camera");
		install("org.example.browser", "browser");
		ChooseAppActivity activity = Robolectric.buildActivity(ChooseAppActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		EditText filter = (EditText) activity.findViewById(R.id.filter);
		// browser, Camera, zip sort as b, c, z when case is ignored.
		assertEquals("browser;Camera;zip;", names(grid));

		// Both browser and Camera contain an r; zip does not.
		filter.setText("R");
		assertEquals("browser;Camera;", names(grid));
		filter.setText("");
		assertEquals("browser;Camera;zip;", names(grid));

		filter.setText("cam");
		assertEquals("Camera;", names(grid));
		// Position 0 is Camera, the only row left; tapping it starts that app and closes the
		// chooser.
		grid.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.example.camera", started.getComponent().getPackageName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void listsTheAppsAgainWhenRecreated() {
		install("org.example.camera", "Camera");
		ActivityController<ChooseAppActivity> controller = Robolectric.buildActivity(ChooseAppActivity.class).setup();
		// The recreated activity must build its list again rather than show an empty grid.
		controller.recreate();
		assertEquals("Camera;", names((GridView) controller.get().findViewById(R.id.grid)));
	}
}
