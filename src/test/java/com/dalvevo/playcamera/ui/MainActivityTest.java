/*
 * Robolectric tests of the main screen. Each writes pictures with Pictures, can mark the first-use
 * guide seen, and builds MainActivity; it then clicks views and checks the grid, the guide, the
 * more menu's entries and the intents started. One test pauses AsyncTask work to catch a cell's
 * loading image, and the last drives all three screens to check that Back finishes each.
 */
package com.dalvevo.playcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dalvevo.playcamera.ImageMannger;
import com.dalvevo.playcamera.Pictures;
import com.dalvevo.playcamera.R;
import com.feedback.UMFeedbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * With guideSeen false the isFirstUse preference is left unset, so the activity shows its
	 * guide; commit writes synchronously, so the value is in place before the activity is built.
	 */
	private MainActivity start(boolean guideSeen) {
		if (guideSeen) {
			RuntimeEnvironment.getApplication().getSharedPreferences("myConfig", Context.MODE_PRIVATE)
					.edit().putBoolean("isFirstUse", false).commit();
		}
		// setup() takes the activity through create, start, resume and visible, so the grid is
		// laid out and its child views exist.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		// Runs everything queued on the paused main looper, such as results posted back by
		// background tasks or dialog clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startListsThePngPicturesAndCopiesTheLogo() throws Exception {
		Pictures.write("a.png", 40, 30, Color.RED);
		Pictures.write("b.png", 60, 80, Color.GREEN);
		Pictures.write("c.jpg", 40, 30, Color.BLUE);

		MainActivity activity = start(false);

		GridView grid = activity.findViewById(R.id.pic_scan_list);
		// Three files but a count of 2: only the .png pictures are listed, and c.jpg is left out.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.emptyview_lay).getVisibility());
		assertTrue(activity.findViewById(R.id.head_bar).isShown());
		assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic));
		// Starting the screen also writes the logo to the root of external storage, the file the
		// about entry later shares.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "FrontBacklogo.png").length() > 0);
	}

	@Test
	public void startWithNoPicturesShowsTheEmptyView() {
		MainActivity activity = start(true);

		assertEquals(0, ((GridView) activity.findViewById(R.id.pic_scan_list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyview_lay).getVisibility());
	}

	@Test
	public void aCellShowsLoadingThenItsQuarterSizeThumbnail() throws Exception {
		// Holds AsyncTask background work until runAll, so the cell can be checked while it still
		// shows the loading image.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Pictures.write("a.png", 40, 32, Color.RED);
		MainActivity activity = start(true);

		ImageView cell = ((GridView) activity.findViewById(R.id.pic_scan_list)).getChildAt(0).findViewById(R.id.pic);
		assertEquals(R.drawable.image_loading, shadowOf(cell.getDrawable()).getCreatedFromResId());
		background.runAll();
		idle();

		Bitmap thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap();
		// The thumbnail is a quarter of each side: 40x32 gives 10x8.
		assertEquals(10, thumbnail.getWidth());
		assertEquals(8, thumbnail.getHeight());
	}

	@Test
	public void theGuideTextOpensTheCameraScreen() {
		MainActivity activity = start(false);

		activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic).performClick();

		// A tap on the text starts the camera screen, closes the guide and stores isFirstUse as
		// false, the same value start(true) writes to skip the guide.
		assertEquals(TakePciActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic));
		assertFalse(activity.getSharedPreferences("myConfig", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));
	}

	@Test
	public void aTapBesideTheGuideTextOnlyClosesIt() {
		MainActivity activity = start(false);

		((View) activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic).getParent()).performClick();

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic));
		assertFalse(activity.getSharedPreferences("myConfig", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));
	}

	/** Opens the "more" menu from the head bar. */
	private static PopupWindow openMenu(MainActivity activity) {
		// The latest popup window is taken from the application shadow right after the click, so
		// each call returns the menu that click opened.
		activity.findViewById(R.id.headbar_right).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void theMoreMenuClosesOnASecondTapAndOpensTheOfferWall() {
		MainActivity activity = start(true);

		PopupWindow menu = openMenu(activity);
		assertTrue(menu.isShowing());
		activity.findViewById(R.id.headbar_right).performClick();
		assertFalse(menu.isShowing());

		openMenu(activity).getContentView().findViewById(R.id.more_change_week).performClick();
		// AppConnect.showAppOffers opens a plain alert dialog, so the test checks only that an
		// alert dialog is showing.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void theRecommendEntryOpensTheFeedbackScreenThatKeepsWhatIsSent() throws Exception {
		MainActivity activity = start(true);

		openMenu(activity).getContentView().findViewById(R.id.recommend).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("More colours, please");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		File file = new File(activity.getFilesDir(), UMFeedbackService.FEEDBACK_FILE);
		assertEquals("More colours, please\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void theAboutEntrySharesTheAppTextAndLogo() {
		MainActivity activity = start(true);

		openMenu(activity).getContentView().findViewById(R.id.about).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The about share sends text, not the picture, so the type is text/plain while the logo
		// path still rides along in EXTRA_STREAM.
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.soft_reco), send.getStringExtra(Intent.EXTRA_TEXT));
		Uri logo = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "FrontBacklogo.png").getPath(), logo.getPath());
	}

	@Test
	public void theAdvicesEntryTellsThereIsNoNewVersion() {
		MainActivity activity = start(true);

		openMenu(activity).getContentView().findViewById(R.id.advices).performClick();

		// AppConnect.update always answers no newer version, which the screen reports as the
		// no_new toast.
		assertEquals(activity.getString(R.string.no_new), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theTakePictureTextOpensTheCameraScreen() {
		MainActivity activity = start(true);

		activity.findViewById(R.id.pic_take_tv).performClick();

		assertEquals(TakePciActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aTapOnACellOpensTheViewerAtThatPicture() throws Exception {
		Pictures.write("a.png", 40, 30, Color.RED);
		Pictures.write("b.png", 60, 80, Color.GREEN);
		MainActivity activity = start(true);
		GridView grid = activity.findViewById(R.id.pic_scan_list);

		// performItemClick takes the view, the position and the row id; position 1 must come
		// through both as the path extra, that of the second listed picture, and as the position
		// extra.
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowPicActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ImageMannger.getInstance().getPath(1), intent.getStringExtra("path"));
		assertEquals(1, intent.getIntExtra("position", -1));
	}

	@Test
	public void backClosesEveryScreen() throws Exception {
		Pictures.write("a.png", 40, 30, Color.RED);
		MainActivity main = start(true);
		GridView grid = main.findViewById(R.id.pic_scan_list);
		// The viewer is built from the intent the grid tap started, so it gets the same path and
		// position a real tap would give.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShowPicActivity viewer = Robolectric.buildActivity(ShowPicActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TakePciActivity camera = Robolectric.buildActivity(TakePciActivity.class).setup().get();

		for (android.app.Activity activity : new android.app.Activity[] { camera, viewer, main }) {
			assertFalse(activity.isFinishing());
			activity.onBackPressed();
			assertTrue(activity.isFinishing());
		}
	}
}
