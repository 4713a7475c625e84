/*
 * Robolectric tests of the main screen. Each starts MainActivity through start, which idles the
 * main looper so that posted work such as dialogs and fragment changes has run. The tests then
 * check the page, banner, dialogs, back handling, sub menu, settings and media lists. Media rows
 * are inserted into Robolectric's media store with chosen DATE_ADDED values so that their order
 * can be checked. The storage state is set in each test whose list needs it.
 */
package com.telrilio.video_to_jpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.banner.Banner;
import com.telrilio.video_to_jpg.app.MySettings;
import com.telrilio.video_to_jpg.base.BaseActivity;
import com.telrilio.video_to_jpg.base.ChooseAppActivity;
import com.telrilio.video_to_jpg.base.MainActivity;
import com.telrilio.video_to_jpg.base.TakePicturesFromGifActivity;
import com.telrilio.video_to_jpg.image.MainImage;
import com.telrilio.video_to_jpg.service.SetupService;
import com.telrilio.video_to_jpg.util.MyUtils;
import com.telrilio.video_to_jpg.video.MainVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// The settings are static fields, so without this reset a value set by one test could
		// reach the next.
		MySettings.isPortraitMode = MySettings.isSleepMode = BaseActivity.isSaveAsJpeg = false;
	}

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void click(MainActivity activity, int id) {
		// Idling after the click lets posted fragment transactions and dialogs run before the test
		// looks.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(ListView list, int position) {
		// showMedia binds DISPLAY_NAME to text1 of simple_list_item_1, so that is where each row's
		// name is read.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
	}

	private void insert(Uri uri, String name, String mime, long added) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
		// The values are cleared after the insert so that the update changes DATE_ADDED alone.
		Uri item = app.getContentResolver().insert(uri, values);
		values.clear();
		// The provider stamps DATE_ADDED on insert; the test sets its own.
		values.put(MediaStore.MediaColumns.DATE_ADDED, added);
		app.getContentResolver().update(item, values, null, null);
	}

	@Test
	public void startShowsLastPageBannerSetupAndPrivacyPolicyOnce() {
		// Page 1 is MainImage's number, so the start must open the GIF page.
		MyUtils.putPrefInt(app, "SELECTED_PAGE", 1);
		MainActivity activity = start();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof MainImage);
		RelativeLayout adView = (RelativeLayout) activity.findViewById(R.id.adView);
		assertEquals(View.VISIBLE, adView.getVisibility());
		assertTrue(adView.getChildAt(0) instanceof Banner);
		// The launch must start SetupService, which loads the saved settings.
		assertEquals(SetupService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(privacy.isShowing());
		assertEquals(app.getString(R.string.privacy_policy_text), shadowOf(privacy).getMessage());

		privacy.dismiss();
		// A second launch shows no new dialog, so the latest one is still the dismissed privacy
		// policy.
		start();
		assertSame(privacy, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateDialogShowsOnTheEighthLaunch() {
		// Launches one to seven; the eighth follows after the count check.
		for (int launch = 1; launch < 8; launch++)
			start();
		// The first launch's privacy policy is the only dialog so far.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		start();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		assertEquals("Rate this app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void backClosesSubMenuThenAsksToPressAgain() {
		MainActivity activity = start();
		click(activity, R.id.menu);
		View subMenu = activity.findViewById(R.id.subMenu);
		assertEquals(View.VISIBLE, subMenu.getVisibility());

		// The first back only closes the open sub menu, with no toast.
		activity.onBackPressed();
		assertEquals(View.GONE, subMenu.getVisibility());
		assertNull(ShadowToast.getLatestToast());

		activity.onBackPressed();
		assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
		// After three seconds of looper time the first press has expired. The next press therefore
		// counts as a first press again, and the one after it finishes the activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void subMenuSwitchesPagesForTheNextStartAndOpensTheAppChooser() {
		MainActivity activity = start();
		// With no SELECTED_PAGE stored, the video page is the default.
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof MainVideo);
		click(activity, R.id.menu);
		click(activity, R.id.images);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.main) instanceof MainImage);
		// MainBase stored SELECTED_PAGE 1 when the GIF page was created, so a new start opens it.
		assertTrue(start().getFragmentManager().findFragmentById(R.id.main) instanceof MainImage);

		click(activity, R.id.apps);
		assertEquals(ChooseAppActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsApplyToTheNextActivityAndComeBackThroughSetupService() {
		MainActivity activity = start();
		click(activity, R.id.menu);
		// Each click toggles a box from its reset unchecked state, which stores the setting both
		// in memory and in the preferences.
		click(activity, R.id.portrait);
		click(activity, R.id.sleep);
		click(activity, R.id.saveJpeg);
		assertTrue(BaseActivity.isSaveAsJpeg);

		MainActivity next = start();
		// The new activity applies portrait orientation and keeps the screen on, from the static
		// settings.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getRequestedOrientation());
		assertTrue((next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// Clears the static settings so that only the stored preferences can bring them back.
		setUp();
		Robolectric.buildService(SetupService.class).create().startCommand(0, 1);
		assertTrue(MySettings.isPortraitMode && MySettings.isSleepMode && BaseActivity.isSaveAsJpeg);
	}

	@Test
	public void videoPageListsVideosNewestFirst() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "old.mp4", "video/mp4", 100);
		// DATE_ADDED 300 is newer than 100, so new.mp4 must come first.
		insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "new.mp4", "video/mp4", 300);
		ListView list = (ListView) start().findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("new.mp4", row(list, 0));
		assertEquals("old.mp4", row(list, 1));
	}

	@Test
	public void gifPageListsGifsNewestFirstAndOpensTheTappedOne() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		insert(images, "old.gif", "image/gif", 100);
		// The PNG is excluded by the MIME type selection, leaving two rows.
		insert(images, "photo.png", "image/png", 200);
		insert(images, "new.gif", "image/gif", 300);
		MyUtils.putPrefInt(app, "SELECTED_PAGE", 1);
		MainActivity activity = start();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("new.gif", row(list, 0));
		assertEquals("old.gif", row(list, 1));

		// Row 1 is old.gif, the older of the two.
		list.performItemClick(null, 1, list.getItemIdAtPosition(1));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TakePicturesFromGifActivity.class.getName(), intent.getComponent().getClassName());
		// The provider gives the file a unique name, such as .../Pictures/old-123.gif
		assertTrue(intent.getStringExtra("EXTRA_INDEX").matches(".*/Pictures/old[-\\d]*\\.gif"));
	}

	@Test
	public void unmountedStorageShowsTheMessageInsteadOfTheList() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity activity = start();
		// R.id.conteiner holds the message fragment put there in place of the list.
		TextView message = (TextView) activity.getFragmentManager().findFragmentById(R.id.conteiner).getView();
		assertTrue(message.isShown());
		assertEquals(app.getString(R.string.msg_unmounted), message.getText().toString());
	}
}
