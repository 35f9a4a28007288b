/*
 * Shows a short connection-closed toast with the context of the given SecondaryConnectionHolder.
 * As a Runnable, it can be posted to a handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class SecondaryConnectionClosedToast implements Runnable
{

	final SecondaryConnectionHolder owner;

	SecondaryConnectionClosedToast(SecondaryConnectionHolder owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		Toast.makeText(owner.context, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
