package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;

/**
 * State of a pending amount check: showing is set while the check waits for the server; dialog
 * is dismissed when the amount is accepted.
 */
final class ProgressDialogHolder {
    static boolean showing;
    static ProgressDialog dialog;
}
