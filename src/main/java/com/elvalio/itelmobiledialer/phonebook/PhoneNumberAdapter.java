/*
 * Shows each of the contact's numbers with its label in a phonebook_number_item row and routes all
 * row clicks to this adapter. The first tap stores the row's number in
 * ShowDetailsActivity.phoneNumber, shows the activity's optionsLayout and clears the list's
 * clickable flag. Later taps do nothing until that flag is set back to true.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

/**
 * Phone numbers of the contact in ShowDetailsActivity. Tapping a number picks it and shows the
 * call/SMS/chat options; the list stays locked until Back hides them.
 */
final class PhoneNumberAdapter extends ArrayAdapter<ContactUtils.PhoneNumber> implements View.OnClickListener {
    final ShowDetailsActivity activity;

    PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList<ContactUtils.PhoneNumber> phoneNumbers) {
        super(context, R.layout.phonebook_number_item, phoneNumbers);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and all of its text, tag and listener are rebound below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.phonebook_number_item, parent, false);
        ContactUtils.PhoneNumber item = getItem(position);
        ((TextView) view.findViewById(R.id.number)).setText(item.number);
        ((TextView) view.findViewById(R.id.number_type)).setText(item.label);
        // The tag carries the number to onClick, and each bind replaces it so recycled rows stay
        // correct.
        view.setTag(item.number);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Requires the row's direct parent to be the ListView.
        ListView phoneList = (ListView) v.getParent();
        // The list's clickable flag is the lock. Once a number is picked it stays false, so a
        // second tap cannot replace phoneNumber.
        if (phoneList.isClickable()) {
            activity.phoneNumber = (String) v.getTag();
            activity.optionsLayout.setVisibility(View.VISIBLE);
            phoneList.setClickable(false);
        }
    }
}
