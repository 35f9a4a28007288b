/*
 * Runs when the one-minute wait set by PasswordSubmitClickListener ends. If the transfer's
 * processing dialog is still showing, it closes the dialog and asks the user to check the status
 * later. It also clears the in-progress flag and resets the session state. Otherwise it does
 * nothing.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class TransactionProcessingTimeout implements Runnable
{
	final PasswordSubmitClickListener listener;

	TransactionProcessingTimeout(PasswordSubmitClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public final void run()
	{
		if (MoneyTransferConfirmFragment.progressDialog != null && MoneyTransferConfirmFragment.progressDialog.isShowing())
		{
			MoneyTransferConfirmFragment.progressDialog.dismiss();
			MoneyTransferConfirmFragment.showAlert(listener.fragment, listener.fragment.getString(R.string.your_transaction_is_processing_check_status_later), false);
			MoneyTransferActivity.transactionInProgress = false;
			TransferSessionState.getInstance(listener.fragment.getActivity()).reset();
		}
	}
}
