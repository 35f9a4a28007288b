/*
 * Requests the country list for the given transaction numbers on a worker thread, connecting the
 * static session first if it is down. With an empty array no request is sent and the progress
 * dialog is just dismissed. If the connection still fails, the dialog is dismissed and an
 * update-failed toast is posted through the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class CountryLoadTask extends AsyncTask {

	final MoneyTransferActivity activity;
	final String[] transactionNumbers;
	
	CountryLoadTask(MoneyTransferActivity activity, String[] transactionNumbers) {
		this.activity = activity;
		this.transactionNumbers = transactionNumbers;
	}
	
	@Override
	protected final Object doInBackground(Object[] args) {
		if(!MoneyTransferActivity.session.isConnected())
			MoneyTransferActivity.session.connect();
    	
    	if(MoneyTransferActivity.session.isConnected()) {
    		if(transactionNumbers.length > 0)
    			ServerRequest.requestCountries(MoneyTransferActivity.session.getConnection(), transactionNumbers, TransferSessionState.REQUEST_VERSION, TransferSessionState.REQUEST_TYPE);
    		else
    			TransferSessionState.progressDialog.dismiss();
    	} else {
    		TransferSessionState.progressDialog.dismiss();
            activity.handler.post(new UpdateFailedRunnable(this));
    	}
		return null;
	}
	
	@Override
    protected final void onPreExecute() {
    	// A dialog that is already showing is reused and only a hidden one is replaced.
    	// TransferSessionState.progressDialog must be non-null here, as it is read without a
    	// check.
    	if(!TransferSessionState.progressDialog.isShowing()) {
    		TransferSessionState.progressDialog.dismiss();
    		TransferSessionState.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
    	}            		
    	TransferSessionState.progressDialog.setCancelable(true);	                    	
    }
}
