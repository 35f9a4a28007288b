package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Cancel in the note dialog: closes it without changes.
 */
final class CancelStatusListener implements DialogInterface.OnClickListener {
    final StatusChangeFragment fragment;

    CancelStatusListener(StatusChangeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
