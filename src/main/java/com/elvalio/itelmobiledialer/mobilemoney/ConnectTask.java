/*
 * Runs the mobile-money login on a worker thread. First, onPreExecute puts up a cancelable
 * "getting data" progress dialog in TransferSessionState. Then doInBackground connects the static
 * session if it is down and sends the login request with the session's request version and type.
 * If the connection still fails, it dismisses that dialog and posts a connection-closed message
 * through the activity's handler instead of showing it from the worker thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class ConnectTask extends AsyncTask {
    final MoneyTransferActivity activity;

    ConnectTask(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        if(!MoneyTransferActivity.session.isConnected())
            MoneyTransferActivity.session.connect();

        if(MoneyTransferActivity.session.isConnected())
            ServerRequest.login(MoneyTransferActivity.session.getConnection(), TransferSessionState.REQUEST_VERSION, TransferSessionState.REQUEST_TYPE);
        else {
            TransferSessionState.progressDialog.dismiss();
            activity.handler.post(new ConnectionClosedDialogRunnable(this));
        }
        return null;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Any dialog still showing is closed first, so two progress dialogs are never stacked.
        if(TransferSessionState.progressDialog != null && TransferSessionState.progressDialog.isShowing())
            TransferSessionState.progressDialog.dismiss();

        TransferSessionState.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TransferSessionState.progressDialog.setCancelable(true);
    }
}
