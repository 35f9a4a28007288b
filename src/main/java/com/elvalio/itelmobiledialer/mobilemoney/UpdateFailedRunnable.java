/*
 * Shows a long update-failed toast in the activity of the CountryLoadTask that posted it when the
 * connection failed.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class UpdateFailedRunnable implements Runnable {

	final CountryLoadTask task;
	
	UpdateFailedRunnable(CountryLoadTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
	}
}
