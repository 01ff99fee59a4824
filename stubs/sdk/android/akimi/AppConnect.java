/*
 * Stand-in for the AppConnect ad and offers SDK, whose server can't be reached here. There is no
 * update server, so update() answers "no newer version"; the offer wall and the update and bind
 * dialogs show a plain dialog saying the service is not available.
 */
package android.akimi;

import android.app.AlertDialog;
import android.content.Context;

public class AppConnect {
	/** update() answer: no newer version. */
	private static final int NO_NEW_VERSION = 1;
	private static AppConnect instance;

	public interface IUpdateListener {
		void onUpdateReturned(int caseCode);
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void update(Context context, IUpdateListener listener) {
		listener.onUpdateReturned(NO_NEW_VERSION);
	}

	public boolean isShowAd() {
		return true;
	}

	public boolean isBindEnable() {
		return false;
	}

	public void showAppOffers(Context context) {
		showNotAvailable(context);
	}

	public void showUpdateDialog(Context context) {
		showNotAvailable(context);
	}

	public void showBindDialog(Context context) {
		showNotAvailable(context);
	}

	private void showNotAvailable(Context context) {
		new AlertDialog.Builder(context).setMessage("This service is not available.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
