/*
 * Shows the last page before a money transfer is sent, filled from the static transfer details,
 * amount result and session currency that MoneyTransferActivity holds. The confirm and back
 * buttons, and the OK button of a password dialog built here, get listeners that receive this
 * fragment. PasswordSubmitClickListener then uses showProgress, the handler and showAlert to start
 * the transfer. The static progressDialog lets MoneyTransferReceiver and
 * TransactionProcessingTimeout close the processing dialog without a fragment reference.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

public final class MoneyTransferConfirmFragment extends Fragment
{
    private Context context;
    private TextView countryNameText;
    private TextView confirmationMessageText;
    private LinearLayout smsCostHolder;
    private LinearLayout notificationNumberHolder;
    private TextView transactionTypeText;
    private TextView accountTypeText;
    private TextView transactionNumberText;
    private TextView amountText;
    private TextView totalCostText;
    private TextView smsCostText;
    private TextView notificationNumberText;
    private Button confirmButton;
    private Button backButton;
    private Button passwordOkButton;
    private TextView amountLabel;

    /**
     * Set by showProgress and read by the receiver and the timeout. The receiver sets it to null
     * once a final transfer status arrives.
     */
    public static ProgressDialog progressDialog;
    /**
     * Created in onCreateView on the thread that builds the view. PasswordSubmitClickListener
     * posts the one-minute processing timeout on it.
     */
    Handler handler;
    /**
     * Replaced on each showAlert call, so only the latest builder is kept.
     */
    AlertDialog.Builder alertBuilder;
    /**
     * Package-private, together with the two fields below, so the click listeners can show, clear,
     * read and restyle the password dialog.
     */
    Dialog passwordDialog;
    EditText passwordInput;
    TextView passwordErrorText;

    /**
     * Uses the four-argument ProgressDialog.show, which gives an indeterminate, non-cancelable
     * dialog with an empty title. The message is set after creation.
     */
    static void showProgress(MoneyTransferConfirmFragment fragment, String message)
    {
        progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", true);
        progressDialog.setMessage(message);
    }

    /**
     * Non-cancelable, so the only way out is the positive button labelled with the platform "yes"
     * string. Its OkClickListener gets closeOnOk.
     */
    static void showAlert(MoneyTransferConfirmFragment fragment, String message, boolean closeOnOk)
    {
        fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new OkClickListener(fragment, closeOnOk));
        fragment.alertBuilder.setCancelable(false);
        fragment.alertBuilder.show();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false /* attachToRoot */);

        handler = new Handler();
        countryNameText = (TextView) rootView.findViewById(R.id.country_name);
        confirmationMessageText = (TextView) rootView.findViewById(R.id.money_transfer_confirmation_message_holder);
        transactionTypeText = (TextView) rootView.findViewById(R.id.transaction_type);
        accountTypeText = (TextView) rootView.findViewById(R.id.account_type);
        transactionNumberText = (TextView) rootView.findViewById(R.id.transaction_number);
        amountText = (TextView) rootView.findViewById(R.id.amount);
        totalCostText = (TextView) rootView.findViewById(R.id.total_cost);
        smsCostText = (TextView) rootView.findViewById(R.id.sms_cost);
        smsCostHolder = (LinearLayout) rootView.findViewById(R.id.sms_cost_holder);
        notificationNumberText = (TextView) rootView.findViewById(R.id.notification_number);
        notificationNumberHolder = (LinearLayout) rootView.findViewById(R.id.notification_number_holder);

        confirmButton = (Button) rootView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new ConfirmButtonClickListener(this));

        backButton = (Button) rootView.findViewById(R.id.back_button);
        backButton.setOnClickListener(new BackButtonClickListener(this));

        // Built once per view creation and reused on every confirm press. Back or a touch outside
        // closes it.
        passwordDialog = new Dialog(getActivity(), R.style.ThemeTransparent);
        passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));

        passwordDialog.setCancelable(true);
	    passwordDialog.setCanceledOnTouchOutside(true);

        passwordErrorText = (TextView) passwordDialog.findViewById(R.id.error_message_holder);
        passwordInput = (EditText) passwordDialog.findViewById(R.id.confirmation_password);
        passwordOkButton = (Button) passwordDialog.findViewById(R.id.ok_button);
        passwordOkButton.setOnClickListener(new PasswordSubmitClickListener(this));

	    amountLabel = (TextView) rootView.findViewById(R.id.amount_label);

	    transactionTypeText.setText(MoneyTransferActivity.transferDetails.transactionType);
	    accountTypeText.setText(MoneyTransferActivity.transferDetails.accountType);
	    transactionNumberText.setText(MoneyTransferActivity.transferDetails.transactionNumber);
	    amountText.setText(MoneyTransferActivity.transferDetails.amount);
	    totalCostText.setText(MoneyTransferActivity.amountResult.totalCost);

	    // With an empty notification number, both the number row and the SMS cost row are hidden.
	    // Otherwise both are filled from the transfer details and the amount result.
	    if (MoneyTransferActivity.transferDetails.notificationNumber.length() > 0)
	    {
		    notificationNumberText.setText(MoneyTransferActivity.transferDetails.notificationNumber);
		    smsCostText.setText(MoneyTransferActivity.amountResult.smsCost);
	    }
	    else
	    {
		    notificationNumberHolder.setVisibility(View.GONE);
		    smsCostHolder.setVisibility(View.GONE);
	    }

	    confirmationMessageText.setText(MoneyTransferActivity.amountResult.message);
	    // An unknown code, or an empty country list, leaves the country name blank.
	    countryNameText.setText(countryNameFor(MoneyTransferActivity.transferDetails.countryCode));
	    // For example, a session currency of USD gives "Amount (USD)". session.currencyInfo must
	    // be set by the time this view is created.
	    amountLabel.setText(String.format("%s (%s)", getString(R.string.amount), MoneyTransferActivity.session.currencyInfo.currency));
	    context = getActivity();

        return rootView;
    }

    /**
     * Walks the activity's countries in order and compares the string form of each code with
     * countryCode. It returns the first match's name, or "" when nothing matches, so code 44
     * matches "44". The activity must be a MoneyTransferActivity for the casts to work.
     */
    private String countryNameFor(String countryCode)
    {
        String name = "";

        for (int i = 0; i < ((MoneyTransferActivity) getActivity()).countries.size(); i++) {
            if((((Country) ((MoneyTransferActivity) getActivity()).countries.get(i)).getCode() + "").equals(countryCode)) {
              name = ((Country) ((MoneyTransferActivity) getActivity()).countries.get(i)).getName();
                break;
            }
        }

        return name;
    }

}
