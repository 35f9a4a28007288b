/*
 * Checks the password typed in the confirmation dialog against the one kept in the "MobileDialer"
 * shared preferences. On a match, it starts the transfer: it shows a processing dialog, sets the
 * in-progress flag, schedules a one-minute timeout and runs a TransferTask. A wrong password keeps
 * the dialog open with an error message and error background. A lost connection closes the dialog
 * and shows a not-connected alert instead.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class PasswordSubmitClickListener implements View.OnClickListener
{
    final MoneyTransferConfirmFragment fragment;

    PasswordSubmitClickListener(MoneyTransferConfirmFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        if (MoneyTransferActivity.session.isConnected())
        {
            if (fragment.passwordInput.getText().toString().equals(fragment.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "")))
            {
                fragment.passwordDialog.dismiss();
                MoneyTransferConfirmFragment.showProgress(fragment, fragment.getString(R.string.your_transaction_is_processing));
	            MoneyTransferActivity.transactionInProgress = true;
	            // stop waiting for the server's answer after one minute
	            fragment.handler.postDelayed(new TransactionProcessingTimeout(this), DateUtils.MINUTE_IN_MILLIS);
	            new TransferTask(fragment).execute();
            }
            else
            {
                fragment.passwordErrorText.setText(R.string.password_is_not_correct);
                fragment.passwordInput.setBackgroundResource(R.drawable.edit_text_background_error);
            }
        }
        else
        {
            fragment.passwordDialog.dismiss();
            MoneyTransferConfirmFragment.showAlert(fragment, fragment.getString(R.string.not_connected_to_server), true);
        }
    }
}
