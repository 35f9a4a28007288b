package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK in the note dialog: shows the typed note and publishes it.
 */
final class SaveStatusListener implements DialogInterface.OnClickListener {
    final StatusChangeFragment fragment;
    final EditText input;

    SaveStatusListener(StatusChangeFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.statusTextView.setText(input.getText().toString());
        fragment.saveStatus();
    }
}
