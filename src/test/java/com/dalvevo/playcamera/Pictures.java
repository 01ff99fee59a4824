/*
 * Test helper that writes solid-colour bitmaps into MyPictures under external storage, as PNG when
 * the name ends in .png and as JPEG otherwise.
 */
package com.dalvevo.playcamera;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes solid-colour pictures into the app's picture folder on the host's external storage. */
public class Pictures {
	public static File dir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "MyPictures");
		dir.mkdirs();
		return dir;
	}

	public static File write(String name, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(dir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 matters only for JPEG; c.jpg, for example, becomes a JPEG, which the
			// main screen leaves out of its grid.
			bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}
}
