/*
 * Handles the confirm button on the transfer confirmation page. When the shared session is
 * connected, it opens the fragment's password dialog. Otherwise it shows a not-connected alert
 * that closes on OK.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class ConfirmButtonClickListener implements View.OnClickListener
{
    final MoneyTransferConfirmFragment fragment;

    ConfirmButtonClickListener(MoneyTransferConfirmFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        if (MoneyTransferActivity.session.isConnected())
        {
            fragment.passwordDialog.show();
            // Cleared on every press, so a reopened dialog drops the previous attempt's text,
            // error message and error background.
            fragment.passwordInput.setText("");
            fragment.passwordErrorText.setText("");
            fragment.passwordInput.setBackgroundResource(R.drawable.edit_text_background);
        }
        else
        {
            MoneyTransferConfirmFragment.showAlert(fragment, fragment.getString(R.string.not_connected_to_server), true);
        }
    }
}
