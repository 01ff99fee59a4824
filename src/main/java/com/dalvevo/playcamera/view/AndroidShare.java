/*
 * Builds one ACTION_SEND intent from the constructor's values and starts it through the system
 * chooser, titled with the share string.
 */
package com.dalvevo.playcamera.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalvevo.playcamera.R;

import java.io.File;

/**
 * Opens the system share chooser for a text and an image file.
 */
public class AndroidShare {
	private Context context;
	private String text;
	private String imagePath;
	/** true: the picture is what is shared; false: the text is. */
	private boolean sharePicture;

	public AndroidShare(Context context, String text, String imagePath, boolean sharePicture) {
		this.context = context;
		this.text = text;
		this.imagePath = imagePath;
		this.sharePicture = sharePicture;
	}

	public void show() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(sharePicture ? "image/*" : "text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The text and the file URI always both go in; sharePicture sets only the MIME type, so
		// false gives text/plain with the image still attached.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
	}
}
