/*
 * Robolectric tests of the picture viewer, opened the way the main screen opens it: a tap on a
 * grid cell, then ShowPicActivity built from the intent that tap started. Two pictures are written
 * before each test and AsyncTask work waits in a paused executor, so loadPictures must run before
 * the gallery holds bitmaps. Taps are sent straight to PicGallery.dispatchTouchEvent, which passes
 * them to the viewer's gesture detector.
 */
package com.dalvevo.playcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.dalvevo.playcamera.ImageMannger;
import com.dalvevo.playcamera.Pictures;
import com.dalvevo.playcamera.R;
import com.dalvevo.playcamera.view.MyImageView;
import com.dalvevo.playcamera.view.PicGallery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShowPicActivityTest {
	private final PausedExecutorService background = new PausedExecutorService();
	private final ImageMannger pictures = ImageMannger.getInstance();
	private ShowPicActivity activity;
	private PicGallery gallery;

	@Before
	public void writePictures() throws Exception {
		// The executor is replaced before any activity starts, so the main screen's and the
		// viewer's background loads all wait for runAll.
		ShadowPausedAsyncTask.overrideExecutor(background);
		Pictures.write("a.png", 40, 30, Color.RED);
		Pictures.write("b.png", 60, 80, Color.GREEN);
	}

	/** Opens the viewer as the main screen does, from a tap on the grid cell at the position. */
	private void open(int position) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.pic_scan_list);
		grid.performItemClick(grid.getChildAt(position), position, position);
		activity = Robolectric.buildActivity(ShowPicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		gallery = activity.findViewById(R.id.pic_gallery);
		loadPictures();
	}

	private void loadPictures() {
		background.runAll();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void confirmDelete(int button) {
		activity.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private void tap(long downTime) {
		float x = gallery.getWidth() / 2f;
		float y = gallery.getHeight() / 2f;
		// Down and up come at the same point at the gallery's centre, 50 ms apart, so the detector
		// sees a tap rather than a scroll.
		gallery.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
		gallery.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private void doubleTap() {
		long now = SystemClock.uptimeMillis();
		tap(now);
		// The second down comes 50 ms after the first up, between the platform gesture detector's
		// 40 ms minimum and its 300 ms double-tap timeout, so the pair counts as one double tap.
		tap(now + 100);
		idle();
	}

	@Test
	public void theGalleryStartsAtTheTappedPictureScaledToTheScreenWidth() {
		open(1);

		assertEquals(1, gallery.getSelectedItemPosition());
		Bitmap shown = ((BitmapDrawable) ((MyImageView) gallery.getSelectedView()).getDrawable()).getBitmap();
		Bitmap file = BitmapFactory.decodeFile(pictures.getPath(1));
		assertEquals(file.getPixel(0, 0), shown.getPixel(0, 0));
		// The shown bitmap has the file's first pixel but is scaled to the viewer's static
		// screenWidth rather than kept at the file's width.
		assertEquals(ShowPicActivity.screenWidth, shown.getWidth());
	}

	@Test
	public void theHeadBarBackClosesTheViewer() {
		open(0);

		activity.findViewById(R.id.headbar_left).performClick();

		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareSendsTheCurrentPicture() {
		open(1);

		activity.findViewById(R.id.share).performClick();

		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertEquals(pictures.getPath(1), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void deleteRemovesTheFileThePathAndTheCachedBitmapAndClosesWhenNoneIsLeft() {
		open(0);
		String first = pictures.getPath(0);
		String second = pictures.getPath(1);

		confirmDelete(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(new File(first).exists());

		confirmDelete(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(first).exists());
		// Confirming removes the file, the path from the shared list and the cached bitmap,
		// leaving one picture, and the viewer stays open.
		assertEquals(1, pictures.paths.size());
		assertNull(pictures.getBitmapByPath(first));
		assertFalse(activity.isFinishing());

		// The picture that now shows loads through the paused executor, so that work is run before
		// deleting again.
		loadPictures();
		confirmDelete(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(second).exists());
		assertNull(pictures.getBitmapByPath(second));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fullScreenHidesTheBarsAndASingleTapBringsThemBack() {
		open(0);
		View headBar = activity.findViewById(R.id.head_bar);
		View bottomMenu = activity.findViewById(R.id.bottom_menu);

		activity.findViewById(R.id.fullScreen).performClick();
		assertEquals(View.INVISIBLE, headBar.getVisibility());
		assertEquals(View.INVISIBLE, bottomMenu.getVisibility());
		assertTrue(fullScreenFlag());

		tap(SystemClock.uptimeMillis());
		// A single tap is confirmed only once the double-tap timeout passes without a second tap,
		// so the clock is moved a second forward before the bars are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, headBar.getVisibility());
		assertEquals(View.VISIBLE, bottomMenu.getVisibility());
		assertFalse(fullScreenFlag());
	}

	private boolean fullScreenFlag() {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void doubleTapZoomsToTheMaximumAndBackToTheMinimum() {
		open(0);
		MyImageView picture = (MyImageView) gallery.getSelectedView();

		doubleTap();
		assertEquals(picture.getMaxZoom(), picture.getScale(), 0f);

		// Moving the clock a second on lets the first double tap's delayed messages run and puts
		// the next pair well after the last up, so it counts as a new double tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		doubleTap();
		assertEquals(picture.getMiniZoom(), picture.getScale(), 0f);
	}
}
