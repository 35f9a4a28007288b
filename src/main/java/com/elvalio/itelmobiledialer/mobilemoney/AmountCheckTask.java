/*
 * onPreExecute runs on the UI thread and swaps any showing progress dialog for a new one, keeping
 * TransferSessionState.progressDialog and ProgressDialogHolder.showing in step. doInBackground
 * then does the connect and the send off that thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Connects the session if needed and sends the amount check of the entered transfer; the answer
 * comes back as amount_action. On failure the connection-closed message is shown.
 */
final class AmountCheckTask extends AsyncTask {
    final MoneyTransferActivity activity;

    AmountCheckTask(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final void onPreExecute() {
        if (TransferSessionState.progressDialog != null && TransferSessionState.progressDialog.isShowing())
            TransferSessionState.progressDialog.dismiss();
        TransferSessionState.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        ProgressDialogHolder.showing = true;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        if (!MoneyTransferActivity.session.isConnected())
            MoneyTransferActivity.session.connect();
        // Checked again because connect may fail; when it succeeds the request goes out and the
        // dialog is left showing, since the answer arrives later.
        if (MoneyTransferActivity.session.isConnected())
            ServerRequest.checkAmount(MoneyTransferActivity.session.getConnection(), MoneyTransferActivity.transferDetails);
        else {
            TransferSessionState.progressDialog.dismiss();
            ProgressDialogHolder.showing = false;
            // The alert builds views, so it is posted to the activity's handler instead of being
            // shown from this background thread.
            activity.handler.post(new AmountCheckFailedRunnable(this));
        }
        return null;
    }
}
