/*
 * Shows each of the contact's numbers with its label in a phonebook_number_item row and makes
 * every row a click target handled by the adapter itself. A click stores the row's number in
 * ShowDetailsFragment.phoneNumber and reveals the fragment's options layout. While that layout is
 * visible, further row taps are ignored.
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
 * Phone numbers of the contact in ShowDetailsFragment. Tapping a number picks it and shows the
 * call/SMS/chat options; other taps wait until a button or Back hides them.
 */
final class FragmentPhoneNumberAdapter extends ArrayAdapter<ContactUtils.PhoneNumber> implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    FragmentPhoneNumberAdapter(ShowDetailsFragment fragment, Context context, ArrayList<ContactUtils.PhoneNumber> phoneNumbers) {
        super(context, R.layout.phonebook_number_item, phoneNumbers);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and the lines below overwrite all of its content.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.phonebook_number_item, parent, false);
        ContactUtils.PhoneNumber item = getItem(position);
        ((TextView) view.findViewById(R.id.number)).setText(item.number);
        ((TextView) view.findViewById(R.id.number_type)).setText(item.label);
        // The number is kept as the row's tag so onClick can read it without a position. Each bind
        // overwrites the tag, so a recycled row carries its current number.
        view.setTag(item.number);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Requires the row's direct parent to be the ListView.
        ListView phoneList = (ListView) v.getParent();
        View options = fragment.getView().findViewById(R.id.show_options_layout);
        // The lock is the options layout's visibility, not the list's clickable flag. A tap picks
        // a number only while the options are hidden, for example while hidden from the start or
        // hidden again by Back.
        if (options.getVisibility() != View.VISIBLE) {
            fragment.phoneNumber = (String) v.getTag();
            options.setVisibility(View.VISIBLE);
            phoneList.setClickable(false);
        }
    }
}
