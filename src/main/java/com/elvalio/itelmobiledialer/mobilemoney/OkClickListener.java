package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK of the confirm page's alerts; with closeOnOk it also closes the confirm page.
 */
final class OkClickListener implements DialogInterface.OnClickListener {
    final MoneyTransferConfirmFragment fragment;
    final boolean closeOnOk;

    OkClickListener(MoneyTransferConfirmFragment fragment, boolean closeOnOk) {
        this.fragment = fragment;
        this.closeOnOk = closeOnOk;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (closeOnOk)
            fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
