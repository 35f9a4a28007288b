/*
 * Copies the form's selected country and five trimmed text fields into the shared
 * MoneyTransferActivity.transferDetails, then starts an AmountCheckTask for the host activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Next on the transfer form: keeps the entered transfer in MoneyTransferActivity.transferDetails
 * and sends its amount check.
 */
final class NextButtonClickListener implements View.OnClickListener {
    final MoneyTransferFormFragment fragment;

    NextButtonClickListener(MoneyTransferFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        TransferDetails details = MoneyTransferActivity.transferDetails;
        Country country = (Country) fragment.countrySpinner.getSelectedItem();
        // With no selected country the code becomes the empty string. Otherwise the country's code
        // is turned into text by appending "".
        details.countryCode = country == null ? "" : country.getCode() + "";
        details.transactionType = fragment.transactionTypeInput.getText().toString().trim();
        details.accountType = fragment.accountTypeInput.getText().toString().trim();
        details.transactionNumber = fragment.transactionNumberInput.getText().toString().trim();
        details.amount = fragment.amountInput.getText().toString().trim();
        details.notificationNumber = fragment.notificationNumberInput.getText().toString().trim();
        // Started only after every field is written, so the task always reads the complete entry.
        // The cast requires the host to be a MoneyTransferActivity.
        new AmountCheckTask((MoneyTransferActivity) fragment.getActivity()).execute();
    }
}
