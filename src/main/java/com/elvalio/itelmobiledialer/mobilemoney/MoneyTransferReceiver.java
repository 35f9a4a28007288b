/*
 * Moves the money-transfer screen forward from session broadcasts. Each action reads a server
 * reply from the static session in MoneyTransferActivity and applies it to the activity. Login
 * success starts the country lookup, and the country reply refreshes the picker. The amount reply
 * opens the confirmation page or shows an error. The transfer reply records the transaction and
 * clears the per-transfer state.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.database.TransactionRecord;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class MoneyTransferReceiver extends BroadcastReceiver {

	final MoneyTransferActivity activity;

    MoneyTransferReceiver(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onReceive(Context ctx, Intent intent) {
        Log.d("LogMobileMoney", "Activity BroadcastReceived for action  : "+intent.getAction());

        if (intent.getAction().equals("login_success_action")) {
            
        	// Transaction numbers kept in the local database choose which countries to request.
        	// With none stored, the progress dialog is just closed.
        	String[] transactionNumbers = ImsManager.getInstance(activity).loadTransactionNumbers();
        	if(transactionNumbers.length > 0)
        		activity.loadCountries(transactionNumbers);
        	else
        		TransferSessionState.progressDialog.dismiss();
        	
        	if(MoneyTransferActivity.session.countries != null)
        		activity.countries.addAll(MoneyTransferActivity.session.countries);
        	activity.populateCountryList();
            
         
        } else if (intent.getAction().equals("counrty_list_action")) {

            TransferSessionState.progressDialog.dismiss();

            // The existing list object is refilled in place when present, so other holders of it
            // see the new entries. Otherwise the session's list is taken over directly.
            if(activity.countries != null) {
                activity.countries.clear();
                activity.countries.addAll(MoneyTransferActivity.session.countries);
            } else 
            	activity.countries = MoneyTransferActivity.session.countries;

            activity.populateCountryList();
        }
        
        else if (intent.getAction().equals("amount_action")) {
            TransferSessionState.progressDialog.dismiss();
            
            ProgressDialogHolder.showing = false;
            // Copied out of the session first, because the confirmation page reads
            // MoneyTransferActivity.amountResult.
            MoneyTransferActivity.amountResult = MoneyTransferActivity.session.amountResult;
            
			// Code "0" means the amount was accepted. Any dialog held by ProgressDialogHolder is
			// closed and the confirmation page opens.
			if ("0".equals(MoneyTransferActivity.amountResult.code)) {
				if(ProgressDialogHolder.dialog != null) {					
					ProgressDialogHolder.dialog.dismiss();
					ProgressDialogHolder.dialog = null;					
				}
				activity.showConfirmation();
				
			} 
			else {
				// A message from the server is shown as is. Only an empty message falls back to a
				// local text chosen from the code. For example, "-9" gives the amount-too-high
				// string, and "-1" or any unlisted code gives the unknown-error string.
				if (MoneyTransferActivity.amountResult.message.length() > 0) {
					MoneyTransferActivity.showMessage(activity, MoneyTransferActivity.amountResult.message, false);
				} 
				else {
					String messageText;

					switch (MoneyTransferActivity.amountResult.code) {
					case "-2":
						messageText = activity.getString(R.string.low_balance);
						break;
					case "-4":
						messageText = activity.getString(R.string.agent_low_balance);
						break;
					case "-5":
						messageText = activity.getString(R.string.agent_rate_not_found);
						break;
					case "-8":
						messageText = activity.getString(R.string.amount_is_too_low);
						break;
					case "-9":
						messageText = activity.getString(R.string.amount_is_too_high);
						break;
					case "-10":
						messageText = activity.getString(R.string.invalid_amount);
						break;
					case "-1":
					default:
						messageText = activity.getString(R.string.unknown_error);
						break;
					}

					MoneyTransferActivity.showMessage(activity, messageText, false);
				}
			}
        }
        else if (intent.getAction().equals("money_transfer_action")) {
        	TransferSessionState.progressDialog.dismiss();
            
        	// Both the reply and the details must be present. Otherwise only the session is reset.
        	if(MoneyTransferActivity.session.transferResult != null && MoneyTransferActivity.transferDetails != null) {
        		TransactionRecord record = null;
            
        		// An empty id skips the database step. A non-empty transaction number saves a new
        		// record, and an empty one updates the status of the record with this id. The id
        		// and the status must parse as integers.
        		if(!MoneyTransferActivity.session.transferResult.id.equals("")) {
        			record = new TransactionRecord(Integer.parseInt(MoneyTransferActivity.session.transferResult.id),
        					MoneyTransferActivity.transferDetails.transactionNumber, MoneyTransferActivity.transferDetails.amount,
        					Integer.parseInt(MoneyTransferActivity.session.transferResult.status), System.currentTimeMillis());
                	
        			if(!MoneyTransferActivity.transferDetails.transactionNumber.equals(""))
        				ImsManager.getInstance(activity).saveTransaction(record);
        			else
        				ImsManager.getInstance(activity).updateTransactionStatus(Integer.parseInt(MoneyTransferActivity.session.transferResult.id), Integer.parseInt(MoneyTransferActivity.session.transferResult.status));
        		}
        		
        		Log.d("dev_money", MoneyTransferActivity.session.transferResult.id + " : " + MoneyTransferActivity.session.transferResult.status);
        		
        		// status 2 means the transfer is still being processed
        		if(Integer.parseInt(MoneyTransferActivity.session.transferResult.status) != 2) {
        			if(MoneyTransferConfirmFragment.progressDialog != null) {
        				MoneyTransferConfirmFragment.progressDialog.dismiss();
            			MoneyTransferConfirmFragment.progressDialog = null;
            			MoneyTransferActivity.transactionInProgress = false;
            			MoneyTransferActivity.session.reset();
        				
        				MoneyTransferActivity.showMessage(activity, MoneyTransferActivity.session.transferResult.message, true);
        			}
        		}
	            
        		// Runs for status 2 as well, so a still-processing transfer also drops its amount
        		// result, session replies and transfer details.
        		MoneyTransferActivity.amountResult.clear();
            
        		MoneyTransferActivity.session.countries = null;
        		MoneyTransferActivity.session.currencyInfo = null;
        		MoneyTransferActivity.session.amountResult = null;
        		MoneyTransferActivity.session.transferResult = null;
    			MoneyTransferActivity.transferDetails.clear();
        	} else {
        		MoneyTransferActivity.session.reset();
        	}
        }
    }

}
