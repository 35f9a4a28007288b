package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Back on the confirm page returns to the transfer form.
 */
final class BackButtonClickListener implements View.OnClickListener {
    final MoneyTransferConfirmFragment fragment;

    BackButtonClickListener(MoneyTransferConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.getActivity().getSupportFragmentManager().popBackStack();
    }
}
