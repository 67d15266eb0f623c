/*
 * Base class for the SDK screens. It holds one lazily created progress dialog with show and hide
 * helpers, a Handler that hides that dialog when sent HIDDENDIALOG, and service fields that
 * subclasses fill.
 */
package com.norvefen.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.norvefen.sdk.services.LoginService;
import com.norvefen.sdk.services.RegisterService;
import com.norvefen.sdk.widget.TwoProgressDialog;

public class TowBaseActivity extends Activity {

	protected TwoProgressDialog dialog;

	protected RegisterService registerService;

	protected LoginService loginService;

	public static final int HIDDENDIALOG = 787;

	/**
	 * Created without a Looper argument during construction, so messages are handled on the thread
	 * that created the activity, the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == HIDDENDIALOG) {
				hiddenDialog();
			}
		}
	};

	protected void hiddenDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected void showDialog(String message) {
		// Created once and reused; later calls only change the message, so one dialog serves the
		// whole activity.
		if (dialog == null) {
			dialog = TwoProgressDialog.createDialog(
					TowBaseActivity.this,
					"two_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.setMessage(message);
		// An exception from show is printed, not thrown, so callers carry on as if the dialog had
		// appeared.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
