package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Connects the session if needed and sends the confirmed transfer; the answer comes back as
 * money_transfer_action. When the connect fails, the wait ends with the connection-closed message.
 */
final class TransferTask extends AsyncTask {
    final MoneyTransferConfirmFragment fragment;

    TransferTask(MoneyTransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        if (!MoneyTransferActivity.session.isConnected())
            MoneyTransferActivity.session.connect();
        if (MoneyTransferActivity.session.isConnected())
            ServerRequest.transfer(MoneyTransferActivity.session.getConnection(), MoneyTransferActivity.transferDetails);
        else {
            MoneyTransferConfirmFragment.progressDialog.dismiss();
            MoneyTransferActivity.transactionInProgress = false;
            fragment.handler.post(new ConnectionClosedDialogRunnable((MoneyTransferActivity) fragment.getActivity()));
        }
        return null;
    }
}
