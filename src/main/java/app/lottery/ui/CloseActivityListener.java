/*
 * Finishes the wrapped activity when a dialog button is clicked, when the dialog is cancelled, or
 * when the object runs as a Runnable, so one instance can serve all three hooks.
 */
package app.lottery.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class CloseActivityListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, Runnable {

	public final Activity activity;

	public CloseActivityListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activity.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activity.finish();
	}

	@Override
	public void run() {
		activity.finish();
	}

}
