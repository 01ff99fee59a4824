/*
 * Robolectric tests of the two-half camera screen under ShadowCameraDevice, whose takePicture
 * returns a solid-colour JPEG per camera id: red for back camera 0, blue for front camera 1. start
 * registers the cameras, can mark the guide seen, builds the activity and calls surfaceCreated by
 * hand on the preview surface's callbacks, which is where the back camera opens and starts
 * previewing. The first take fills the top half and switches to the front camera. The second fills
 * the bottom half and turns the button into save, and the third saves one PNG and closes the
 * screen.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.dalvevo.playcamera.Pictures;
import com.dalvevo.playcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TakePciActivityTest {
	private TakePciActivity activity;

	/** The device's cameras, the guide already seen unless asked, and the preview surface created. */
	private void start(boolean frontCamera, boolean guideSeen) {
		// Without id 1 the device has no front camera, the case one test checks.
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		if (frontCamera) {
			addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		if (guideSeen) {
			RuntimeEnvironment.getApplication().getSharedPreferences("myConfig", Context.MODE_PRIVATE)
					.edit().putBoolean("isFirstUse2", false).commit();
		}
		activity = Robolectric.buildActivity(TakePciActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) activity.findViewById(R.id.front_surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** The camera's own parameters, which the activity finds when it opens that camera. */
	private static Camera.Parameters parametersOf(int id) {
		Camera camera = Camera.open(id);
		camera.release();
		return camera.getParameters();
	}

	private Camera camera() {
		// mCamera is read by reflection and changes when the screen switches cameras, so callers
		// read it before the click that may switch.
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	/** A tap on the take button, the focus ended and the picture handed back as the device would. */
	private void take() {
		Camera camera = camera();
		activity.findViewById(R.id.takePhoto).performClick();
		// A camera in fixed focus mode asks for no autofocus, so the callback is invoked only when
		// one was requested; true reports that focus was reached.
		if (shadowOf(camera).hasRequestedAutoFocus()) {
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
		}
		// The shadow posts the JPEG to the main looper, so idle delivers it to the screen.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on the save button, and the saved picture once the screen closes. */
	private Bitmap save() throws Exception {
		activity.findViewById(R.id.takePhoto).performClick();
		// Polls up to 500 times, 10 ms each, so at most about 5 s of real time, for the screen to
		// finish after saving.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		File[] saved = Pictures.dir().listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{14}\\.png"));
		return BitmapFactory.decodeFile(saved[0].getPath());
	}

	private Bitmap half(int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	/** JPEG keeps a solid colour only nearly. */
	private static void assertColor(int expected, int actual) {
		assertEquals(Color.red(expected), Color.red(actual), 8);
		assertEquals(Color.green(expected), Color.green(actual), 8);
		assertEquals(Color.blue(expected), Color.blue(actual), 8);
	}

	private int takeButtonBackground() {
		// The button's background resource tells the take state from the save state:
		// take_pic_bt_bg before both halves are filled, pic_save after.
		return shadowOf(activity.findViewById(R.id.takePhoto).getBackground()).getCreatedFromResId();
	}

	@Test
	public void surfaceCreatedOpensTheBackCameraWithTheNearestPreviewSize() {
		start(true, true);

		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
		Camera.Size size = camera().getParameters().getPreviewSize();
		assertEquals(640, size.width);
		assertEquals(480, size.height);
	}

	@Test
	public void twoShotsFillTheTopWithTheBackCameraAndTheBottomWithTheFront() {
		start(true, true);

		take();
		assertColor(Color.RED, half(R.id.entity_top).getPixel(10, 10));
		// After the first shot the screen has opened the front camera for the bottom half.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		take();
		assertColor(Color.BLUE, half(R.id.entity_bottom).getPixel(10, 10));
		assertEquals(R.drawable.pic_save, takeButtonBackground());
	}

	@Test
	public void aFixedFocusCameraTakesItsPictureAtASizeItLists() {
		// Only the front camera is fixed focus, so the second take skips the autofocus step and
		// must still take its picture at a listed size.
		parametersOf(1).setFocusMode("fixed");
		start(true, true);

		take();
		take();
		assertColor(Color.BLUE, half(R.id.entity_bottom).getPixel(10, 10));
		assertEquals(R.drawable.pic_save, takeButtonBackground());
	}

	@Test
	public void aSecondQuickTapWaitsForThePictureOfTheFirst() {
		Camera.Parameters back = parametersOf(0);
		back.setFocusMode("fixed");
		// The back camera lists only 1280x720 and needs no focus, so the first click takes the
		// picture at once; the shadow throws without a running preview, so the second click must
		// wait.
		back.set("picture-size-values", "1280x720");
		start(true, true);

		activity.findViewById(R.id.takePhoto).performClick();
		activity.findViewById(R.id.takePhoto).performClick();
		idle();

		assertColor(Color.RED, half(R.id.entity_top).getPixel(10, 10));
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void aThirdTakeSavesBothHalvesAsOnePngAndCloses() throws Exception {
		start(true, true);
		take();
		take();
		int halfHeight = half(R.id.entity_top).getHeight();

		Bitmap picture = save();
		// With both cameras at the same picture size the halves are equal, so the saved PNG is
		// twice a half's height.
		assertEquals(2 * halfHeight, picture.getHeight());
		assertColor(Color.RED, picture.getPixel(10, 10));
		assertColor(Color.BLUE, picture.getPixel(10, picture.getHeight() - 10));
	}

	@Test
	public void halvesOfDifferentSizesBothFillTheSavedPicture() throws Exception {
		parametersOf(1).set("picture-size-values", "640x480");
		start(true, true);
		take();
		take();
		Bitmap top = half(R.id.entity_top);
		Bitmap bottom = half(R.id.entity_bottom);
		int width = top.getWidth();
		// The bottom is scaled to the top's width: if the top were 1280 wide, a 640x480 bottom
		// would add 480 * 1280 / 640 = 960 rows.
		int height = top.getHeight() + bottom.getHeight() * width / bottom.getWidth();

		Bitmap picture = save();
		assertEquals(width, picture.getWidth());
		assertEquals(height, picture.getHeight());
		assertColor(Color.RED, picture.getPixel(width - 10, 10));
		assertColor(Color.BLUE, picture.getPixel(width - 10, height - 10));
	}

	@Test
	public void flashTurnsTheTorchOnForTheBackShotOnly() {
		start(true, true);
		View flash = activity.findViewById(R.id.flush_bt);

		flash.performClick();
		assertTrue(flash.isSelected());
		Camera back = camera();
		activity.findViewById(R.id.takePhoto).performClick();
		// Flash gives torch mode while the back camera takes its picture; after the back shot, the
		// front camera is set to off.
		assertEquals("torch", back.getParameters().getFlashMode());
		shadowOf(back).invokeAutoFocusCallback(true, back);
		idle();
		Camera front = camera();
		activity.findViewById(R.id.takePhoto).performClick();
		assertEquals("off", front.getParameters().getFlashMode());

		flash.performClick();
		assertFalse(flash.isSelected());
	}

	@Test
	public void aTapOnAFilledHalfRetakesItAfterAConfirm() {
		start(true, true);
		take();
		take();

		// A tap on a filled half asks first; confirming reopens the back camera, clears the top
		// and turns the button back to take, and since the bottom stays filled, one more take
		// brings back save.
		activity.findViewById(R.id.entity_top).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertNull(half(R.id.entity_top));
		assertEquals(R.drawable.take_pic_bt_bg, takeButtonBackground());
		take();
		assertColor(Color.RED, half(R.id.entity_top).getPixel(10, 10));
		assertEquals(R.drawable.pic_save, takeButtonBackground());
	}

	@Test
	public void withoutAFrontCameraTheBackCameraTakesBothHalves() {
		start(false, true);

		take();
		// With no front camera the screen says so in a toast and keeps the back camera, which then
		// fills the bottom half red too.
		assertEquals(activity.getString(R.string.no_front_camera), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		take();
		assertColor(Color.RED, half(R.id.entity_bottom).getPixel(10, 10));
		assertEquals(R.drawable.pic_save, takeButtonBackground());
	}

	@Test
	public void theFirstUseGuideTakesAPictureFromItsText() {
		start(true, false);
		View guide = activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic1);
		assertNotNull(guide);

		Camera camera = camera();
		// A tap on the guide text starts a take, seen as an autofocus request on the open camera,
		// and closes the guide with isFirstUse2 stored as false.
		guide.performClick();

		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertNull(activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic1));
		assertFalse(activity.getSharedPreferences("myConfig", Context.MODE_PRIVATE).getBoolean("isFirstUse2", true));
	}

	@Test
	public void aTapBesideTheGuideTextOnlyClosesIt() {
		start(true, false);
		View guide = activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic1);

		((View) guide.getParent()).performClick();

		assertFalse(shadowOf(camera()).hasRequestedAutoFocus());
		assertNull(activity.getWindow().getDecorView().findViewById(R.id.guide_take_pic1));
		assertFalse(activity.getSharedPreferences("myConfig", Context.MODE_PRIVATE).getBoolean("isFirstUse2", true));
	}
}
