/*
 * Inflates the form layout and keeps its widgets in fields for other code in the package to read.
 * The country spinner shares the activity's countryAdapter, so the list the activity fills and
 * notifies shows up here without further wiring. Both buttons get listeners that hold this
 * fragment.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * The transfer form: country, transaction and account type, receiver number, amount and an
 * optional notification number. Next checks the amount with the server; Log opens the transfer log.
 */
public final class MoneyTransferFormFragment extends Fragment {
    Spinner countrySpinner;
    EditText transactionTypeInput;
    EditText accountTypeInput;
    EditText transactionNumberInput;
    EditText amountInput;
    EditText notificationNumberInput;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.money_transfer_form_layout, container, false);
        countrySpinner = (Spinner) rootView.findViewById(R.id.country_list);
        // The cast needs the host to be MoneyTransferActivity; sharing the same adapter instance
        // is what lets populateCountryList's notifyDataSetChanged refresh this spinner.
        countrySpinner.setAdapter(((MoneyTransferActivity) getActivity()).countryAdapter);
        transactionTypeInput = (EditText) rootView.findViewById(R.id.transaction_type_input);
        accountTypeInput = (EditText) rootView.findViewById(R.id.account_type_input);
        transactionNumberInput = (EditText) rootView.findViewById(R.id.transaction_number_input);
        amountInput = (EditText) rootView.findViewById(R.id.amount_input);
        notificationNumberInput = (EditText) rootView.findViewById(R.id.notification_number_input);
        rootView.findViewById(R.id.next_button).setOnClickListener(new NextButtonClickListener(this));
        rootView.findViewById(R.id.log_button).setOnClickListener(new LogButtonClickListener(this));
        return rootView;
    }
}
