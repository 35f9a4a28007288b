package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Run on the activity's handler to show the connection-closed message after ConnectTask or
 * TransferTask fails to connect.
 */
final class ConnectionClosedDialogRunnable implements Runnable {

    final MoneyTransferActivity activity;

    ConnectionClosedDialogRunnable(ConnectTask task) {
        this(task.activity);
    }

    ConnectionClosedDialogRunnable(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MoneyTransferActivity.showMessage(activity, activity.getString(R.string.connection_closed_alert), false);
    }
}
