/*
 * Holds the activity and a flag fixed at creation; OK always dismisses the alert, and when the
 * flag is set it also pops the top back-stack entry.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK of MoneyTransferActivity.showMessage; with closePage it also closes the confirm page.
 */
final class MessageOkClickListener implements DialogInterface.OnClickListener {
    final MoneyTransferActivity activity;
    final boolean closePage;

    MessageOkClickListener(MoneyTransferActivity activity, boolean closePage) {
        this.activity = activity;
        this.closePage = closePage;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // popBackStack is asynchronous, so the page goes after this returns.
        if (closePage)
            activity.getSupportFragmentManager().popBackStack();
    }
}
