package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Log on the transfer form opens the transfer log over it; Back returns to the form.
 */
final class LogButtonClickListener implements View.OnClickListener {
    final MoneyTransferFormFragment fragment;

    LogButtonClickListener(MoneyTransferFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.getActivity().getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new MoneyTransferLogFragment()).addToBackStack(null).commit();
    }
}
