package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Run on the activity's handler to show the connection-closed message after AmountCheckTask fails
 * to connect.
 */
final class AmountCheckFailedRunnable implements Runnable {
    final AmountCheckTask task;

    AmountCheckFailedRunnable(AmountCheckTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        MoneyTransferActivity.showMessage(task.activity, task.activity.getString(R.string.connection_closed_alert), false);
    }
}
