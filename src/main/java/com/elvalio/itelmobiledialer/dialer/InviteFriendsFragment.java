/*
 * Lists device contacts that have a name and a phone number, so the user can pick friends to
 * invite by SMS or email. Once the activity is created, it wires the search field, the list
 * adapter and a scroll listener, then posts an InitialLoadRunnable. The loader callbacks build a
 * contacts query from the current search text and swap the resulting cursor into the adapter. An
 * invite button click copies the adapter's selected contacts into the host activity. It then shows
 * one of four dialogs, chosen by the button and by whether anything was selected.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ContactScrollListener;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.Objects;

public final class InviteFriendsFragment extends android.support.v4.app.ListFragment implements android.support.v4.app.LoaderManager.LoaderCallbacks, View.OnClickListener {

    InviteContactAdapter adapter;
    private ListView listView = null;
    EditText searchText = null;
    private Handler handler = null;

    /**
     * Last search text read when a loader was created; it keeps its old value while the search
     * field is still null.
     */
    String searchQuery;
    private ViewGroup rootView = null;
    private Bundle savedState;
    /**
     * Columns for each row: contact id, display name and photo id.
     */
    private String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.PHOTO_ID};


    // Creates the contacts loader, filtered by the current search text.
    @Override
    public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {

        // The search field is null until onActivityCreated, so a loader created earlier uses the
        // stored query.
        if (searchText != null) {
            searchQuery = searchText.getText().toString();
        }

        Uri baseUri;
        // A non-empty query goes through the contacts filter URI as an encoded path segment, for
        // example "ann lee" becomes "ann%20lee"; a null or empty query lists all contacts.
        if (searchQuery != null && !searchQuery.equals("")) {
            baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery));
        } else {
            baseUri = ContactsContract.Contacts.CONTENT_URI;
        }

        // Keeps only rows whose display name is non-null and non-empty and that have a phone
        // number.
        String selection = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND (" + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";

        // Rows are sorted by display name in ascending order with the localized collation.
        return new android.support.v4.content.CursorLoader(getActivity(), baseUri,
                this.projection, selection, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    // Loader finished: hands the contacts cursor to the adapter.
    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        final Cursor contacts = (Cursor) data;
        this.adapter.swapCursor(contacts);
    }

    // Loader reset: clears the adapter's cursor.
    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader) {
        this.adapter.swapCursor(null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.invite_friends_layout, null);
        // Stores the application context in a static field of the activity class, shared by every
        // instance.
        InviteFriendsActivity.appContext = inflater.getContext().getApplicationContext();
        return this.rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Kept on the fragment but not read anywhere in this class.
        this.savedState = savedState;
        handler = new Handler();

        searchText = (EditText) this.rootView.findViewById(R.id.searchText);
        searchText.addTextChangedListener(new SearchTextWatcher(this));

        listView = (ListView) this.rootView.findViewById(android.R.id.list);
        // Throws if the fragment has no activity; the cast requires the host to be an
        // InviteFriendsActivity.
        adapter = new InviteContactAdapter(Objects.requireNonNull((InviteFriendsActivity)getActivity()));
        listView.setAdapter(adapter);
        // The scroll listener also goes into a static field of the activity class, and it holds
        // this adapter.
        InviteFriendsActivity.scrollListener = new ContactScrollListener(adapter);
        listView.setOnScrollListener(InviteFriendsActivity.scrollListener);


        this.rootView.findViewById(R.id.invite_by_sms).setOnClickListener(this);
        this.rootView.findViewById(R.id.invite_by_email).setOnClickListener(this);
        // Posted, not run at once, so the first load starts after the current main-thread message
        // finishes.
        handler.post(new InitialLoadRunnable(this));

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onClick(View view) {
        Log.i("Button Pressed", "Button id: " + view.getId());
        ((InviteFriendsActivity) getActivity()).selectedContacts = ((InviteContactAdapter)listView.getAdapter()).getSelectedContacts();
        // An empty selection shows dialog 103 or 104 instead of 101 or 102; each dialog is removed
        // before showing so that it is created again rather than reused.
        if (((InviteFriendsActivity) getActivity()).selectedContacts.size() == 0) {
            switch (view.getId()) {
                case R.id.invite_by_sms:
                    ((InviteFriendsActivity) getActivity()).removeDialog(103);
                    ((InviteFriendsActivity) getActivity()).showDialog(103);
                    break;
                case R.id.invite_by_email:
                    ((InviteFriendsActivity) getActivity()).removeDialog(104);
                    ((InviteFriendsActivity) getActivity()).showDialog(104);
                    break;
                // Clicks from any other view do nothing.
                default:
                    break;
            }
        } else {
            switch (view.getId()) {
                case R.id.invite_by_sms:
                    ((InviteFriendsActivity) getActivity()).removeDialog(101);
                    ((InviteFriendsActivity) getActivity()).showDialog(101);
                    break;
                case R.id.invite_by_email:
                    ((InviteFriendsActivity) getActivity()).removeDialog(102);
                    ((InviteFriendsActivity) getActivity()).showDialog(102);
                    break;
                default:
                    break;
            }
        }
    }
}
