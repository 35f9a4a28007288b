/*
 * Shows the numbers that ImsManager.getNumbers("") returns in a ListView, through a
 * SubscribedAdapter that is given this fragment and that cursor. onCreateView builds a new adapter
 * and image loader each time a view is made, and onDestroyView hands the adapter a null cursor, so
 * the two calls pair up over the view's life. A tap reads the row's "number" column and asks
 * ContactUtils for a contact id. Only when one is found are the contact's name and id passed to
 * the host activity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ContactImageLoader;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * The numbers known as users of the service (ImsManager's numbers). A tap on a number that
 * belongs to a device contact asks the host to show that contact's details.
 */
public class SubscribedFragment extends Fragment implements AdapterView.OnItemClickListener {
    ContactImageLoader imageLoader;
    private SubscribedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);
        imageLoader = new ContactImageLoader(getActivity());
        adapter = new SubscribedAdapter(this, ImsManager.getInstance(getActivity()).getNumbers(""));
        ListView listView = (ListView) rootView.findViewById(R.id.contacts_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Done before super so the cursor from onCreateView goes with its view; the next
        // onCreateView queries a new one.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) adapter.getItem(position);
        String number = c.getString(c.getColumnIndex("number"));
        Long contactId = ContactUtils.getContactId(getActivity(), number);
        // A number with no device contact gives null, and then the tap does nothing.
        if (contactId != null) {
            // The host gets keys "name" and "_id"; the host activity must implement
            // OnDetailsRequestListener or the cast below throws ClassCastException.
            Bundle data = new Bundle();
            data.putString("name", ContactUtils.getContactName(getActivity(), number));
            data.putLong("_id", contactId);
            ((OnDetailsRequestListener) getActivity()).showDetails(data);
        }
    }
}
