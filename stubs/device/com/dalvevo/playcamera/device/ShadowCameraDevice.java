/*
 * Stand-in for the phone's camera device under Robolectric, whose own camera hands takePicture an
 * empty array. This one hands the JPEG callback a real JPEG of the picture size set in the
 * parameters, filled with one solid colour per camera id. Registered in robolectric.properties.
 * As on a device, a picture is taken only from a running preview and at a size the camera lists;
 * taking it stops the preview, and the JPEG arrives later, on the main looper.
 */
package com.dalvevo.playcamera.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
	/** The colour each camera id sees: the back camera (0) red, the front camera (1) blue. */
	public static final int[] COLORS = { Color.RED, Color.BLUE, Color.GREEN };

	@RealObject
	private Camera camera;

	/**
	 * Unlike android.hardware.Camera, which calls the shutter callback at capture, this stub
	 * ignores the shutter and raw callbacks, and its JPEG is one solid colour per camera id.
	 */
	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback jpeg) {
		Camera.Size size = getParameters().getPictureSize();
		if (!isPreviewing() || !getParameters().getSupportedPictureSizes().contains(size)) {
			throw new RuntimeException("takePicture failed");
		}
		stopPreview();
		int id = ReflectionHelpers.getField(this, "id");
		Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		frame.eraseColor(COLORS[id % COLORS.length]);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
		if (jpeg != null) {
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
		}
	}
}
