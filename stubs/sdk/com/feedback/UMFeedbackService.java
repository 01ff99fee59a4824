/*
 * Stand-in for the UMFeedbackService feedback SDK, whose server can't be reached here. No reply
 * ever comes; the feedback screen is a dialog whose sent text is appended to a file in the app's
 * files folder.
 */
package com.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class UMFeedbackService {
	public static final String FEEDBACK_FILE = "feedback.txt";
	private static NotificationType replyNotification;

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		replyNotification = type;
	}

	public static void openUmengFeedbackSDK(final Activity activity) {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity).setView(input)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(activity.getFilesDir(), FEEDBACK_FILE);
						try (FileWriter writer = new FileWriter(file, true)) {
							writer.write(input.getText() + "\n");
						} catch (IOException e) {
							Log.e("UMFeedbackService", "feedback not saved", e);
						}
					}
				}).show();
	}
}
