/*
 * Shows a dialog with a text field. When OK is pressed, it saves the trimmed text as the operator
 * code and restarts DialerService through RootActivity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Asks for the operator code, stores it as "op_code" in the "MobileDialer" preferences and
 * restarts DialerService so that registration starts with it.
 */
final class OperatorCodeDialog implements DialogInterface.OnClickListener {
    final RootActivity activity;
    private final EditText input;

    OperatorCodeDialog(RootActivity activity) {
        this.activity = activity;
        // The field is created once per dialog object, so showing the same object again keeps the
        // text typed earlier.
        this.input = new EditText(activity);
    }

    final void show() {
        // Cancel has no listener and only closes the dialog, leaving the stored code and the
        // service untouched.
        new AlertDialog.Builder(this.activity).setTitle(R.string.opcode).setView(this.input)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    public final void onClick(DialogInterface dialog, int which) {
        // commit writes synchronously, so the new code is stored before the restart below reads
        // the settings. Empty input is stored as an empty string.
        this.activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("op_code", this.input.getText().toString().trim()).commit();
        this.activity.restartService();
    }
}
