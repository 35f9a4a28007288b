package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Run on the activity's handler to show the connection-closed message after ConnectTask fails to
 * connect.
 */
final class ConnectionClosedDialogRunnable implements Runnable {

    final ConnectTask task;

    ConnectionClosedDialogRunnable(ConnectTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        MoneyTransferActivity.showMessage(task.activity, task.activity.getString(R.string.connection_closed_alert), false);
    }
}
