/*
 * Robolectric tests of the GIF frame screen. Each writes a file, opens the screen with its path in
 * EXTRA_INDEX and waits through await, since the frames are decoded on a thread of their own. The
 * tests check playing, stepping and seeking by the colour of the one shown pixel. They also check
 * that saving writes one PNG or JPEG into the All Images From GIF folder, and that a file that is
 * not a GIF closes the screen with a toast.
 */
package com.telrilio.video_to_jpg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrilio.video_to_jpg.base.BaseActivity;
import com.telrilio.video_to_jpg.base.TakePicturesFromGifActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TakePicturesFromGifActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The folder in which saveShownFrame expects to find exactly one saved file.
	 */
	private final File saved = new File(Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES), "All Images From GIF");

	@Before
	public void setUp() {
		BaseActivity.isSaveAsJpeg = false;
	}

	/** A 1x1 GIF of a red, a green and a blue frame, shown 0.2 s, 10 s and 0.2 s. */
	private File gif() throws Exception {
		File file = new File(app.getCacheDir(), "colors.gif");
		FileOutputStream out = new FileOutputStream(file);
		out.write("GIF89a".getBytes("US-ASCII"));
		out.write(new byte[] { 1, 0, 1, 0, (byte) 0x81, 0, 0, // 4 colours: red, green, blue, white
				-1, 0, 0, 0, -1, 0, 0, 0, -1, -1, -1, -1 });
		// Delays are in hundredths of a second, matching the doc above; the long middle frame
		// keeps green on screen while the test catches it playing.
		int[] delays = { 20, 1000, 20 };
		for (int c = 0; c < 3; c++) {
			// Each delay is written as two bytes, low byte first: 1000 gives 0xE8 then 0x03, and
			// 20 gives 20 then 0.
			out.write(new byte[] { 0x21, (byte) 0xF9, 4, 0, (byte) delays[c], (byte) (delays[c] >> 8), 0, 0,
					0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0,
					// LZW, 3-bit codes: clear (4), colour c, end (5)
					2, 2, (byte) (68 + 8 * c), 1, 0 });
		}
		out.write(0x3B);
		out.close();
		return file;
	}

	private static ActivityController<TakePicturesFromGifActivity> open(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePicturesFromGifActivity.class)
				.putExtra("EXTRA_INDEX", file.getPath());
		return Robolectric.buildActivity(TakePicturesFromGifActivity.class, intent).setup();
	}

	/** Lets the main looper run until the condition holds; the work behind it runs on other threads. */
	private static boolean await(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 250 rounds of 20 ms real sleep, about 5 s, each also advancing the looper
		// clock by 500 ms. The condition thus gets both real time for the worker thread and looper
		// time for posted frames.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// The condition is checked once more so that the caller asserts the final state.
		return condition.getAsBoolean();
	}

	private static int shownColor(Activity activity) {
		ImageView image = (ImageView) activity.findViewById(R.id.imageview);
		// The GIF is 1x1, so pixel (0, 0) is the whole frame.
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	private File saveShownFrame(final Activity activity) throws InterruptedException {
		activity.findViewById(R.id.menuSave).performClick();
		// Saving is done when the save button is visible again.
		assertTrue(await(() -> activity.findViewById(R.id.menuSave).getVisibility() == View.VISIBLE));
		File[] files = saved.listFiles();
		// A test may save only once, as exactly one file is expected.
		assertEquals(1, files.length);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
		return files[0];
	}

	@Test
	public void playsStepsSeeksAndSavesTheShownFrameAsPng() throws Exception {
		ActivityController<TakePicturesFromGifActivity> controller = open(gif());
		TakePicturesFromGifActivity activity = controller.get();
		assertTrue(await(() -> activity.findViewById(R.id.menuPlay).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		// Red is frame 0; secondTo shows the frame count, 3.
		assertEquals(Color.RED, shownColor(activity));
		assertEquals("3", ((TextView) activity.findViewById(R.id.secondTo)).getText().toString());

		// Playing: the pause icon shows, and the second frame follows the first.
		ImageButton play = (ImageButton) activity.findViewById(R.id.menuPlay);
		assertEquals(R.drawable.ic_gif_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
		// Any progress means playback has moved on; the 10 s green frame is still shown then.
		assertTrue(await(() -> seekBar.getProgress() > 0));
		assertEquals(Color.GREEN, shownColor(activity));
		play.performClick();
		assertEquals(R.drawable.ic_menu_play, shadowOf(play.getDrawable()).getCreatedFromResId());

		seekBar.setProgress(0);
		assertEquals(Color.RED, shownColor(activity));
		// Previous on the first frame stays on it.
		activity.findViewById(R.id.prevButton).performClick();
		assertEquals(Color.RED, shownColor(activity));
		activity.findViewById(R.id.nextButton).performClick();
		activity.findViewById(R.id.nextButton).performClick();
		activity.findViewById(R.id.nextButton).performClick();
		// Three steps from frame 0 stop at the last frame, blue, without wrapping.
		assertEquals(Color.BLUE, shownColor(activity));
		activity.findViewById(R.id.prevButton).performClick();
		assertEquals(Color.GREEN, shownColor(activity));

		// Saves the green frame now shown, as PNG since isSaveAsJpeg is false.
		File png = saveShownFrame(activity);
		assertTrue(png.getName().matches("colors_\\d+\\.png"));
		assertEquals(Color.GREEN, BitmapFactory.decodeFile(png.getPath()).getPixel(0, 0));

		activity.findViewById(R.id.close).performClick();
		assertTrue(activity.isFinishing());
		controller.destroy();
	}

	@Test
	public void savesAsJpegWhenChosen() throws Exception {
		// Set before opening so that the screen saves as JPEG.
		BaseActivity.isSaveAsJpeg = true;
		ActivityController<TakePicturesFromGifActivity> controller = open(gif());
		assertTrue(await(() -> controller.get().findViewById(R.id.menuPlay).getVisibility() == View.VISIBLE));
		File jpeg = saveShownFrame(controller.get());
		assertTrue(jpeg.getName().endsWith(".jpeg"));
		DataInputStream in = new DataInputStream(new FileInputStream(jpeg));
		assertEquals(0xFFD8, in.readUnsignedShort()); // JPEG's start-of-image marker
		in.close();
		controller.destroy();
	}

	@Test
	public void fileThatIsNotAGifShowsCannotOpenAndCloses() throws Exception {
		File text = new File(app.getCacheDir(), "notes.gif");
		FileOutputStream out = new FileOutputStream(text);
		out.write("not a picture".getBytes("US-ASCII"));
		out.close();
		Activity activity = open(text).get();
		// The content is not GIF data, so reading it fails; the screen shows this toast and
		// finishes.
		assertEquals(app.getString(R.string.msg_cannot_open_file), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
