/*
 * Loads device contacts with a CursorLoader (id 0), taking the _ID and display-name columns of the
 * rows chosen by selection(), sorted by name with localized collation. Each finished load is
 * swapped into ContactListAdapter and turned into the letter index that SideIndexTouchListener
 * maps back to list positions. A tap hands the name and id to the host activity. Subclasses change
 * only selection(), and reload() queries again.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.ContactImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.util.ArrayList;

/**
 * Device contacts that have a phone number, sorted by name, with photos and a letter index at
 * the side. A tap asks the host to show the contact's details.
 */
public class ContactsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {

    ListView listView;
    CustomLinearLayout sideIndex;
    /**
     * Starts empty, so SideIndexTouchListener sees size 0 and ignores touches before the first
     * load. Each entry is an array whose second element is the first list position for that
     * letter.
     */
    ArrayList index = new ArrayList();
    ContactImageLoader imageLoader;
    private ContactListAdapter adapter;

    /** Which contacts the list shows. */
    String selection() {
        return Contacts.HAS_PHONE_NUMBER + " = 1";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.phonebook_contacts, container, false);
        imageLoader = new ContactImageLoader(getActivity());
        imageLoader.setPlaceholderBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
        imageLoader.initImageCache(getFragmentManager(), new ImageCacheParams(getActivity(), "contacts"));
        adapter = new ContactListAdapter(this);
        listView = (ListView) rootView.findViewById(R.id.contacts_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        sideIndex = (CustomLinearLayout) rootView.findViewById(R.id.side_index);
        sideIndex.setOnTouchListener(new SideIndexTouchListener(this));
        // initLoader reuses a live loader with id 0 when the view is recreated, and redelivers its
        // last cursor instead of querying again.
        getLoaderManager().initLoader(0, null, this);
        return rootView;
    }

    public void reload() {
        // restartLoader drops the current loader and runs the query again, so starred or edited
        // contacts appear. The new cursor arrives in onLoadFinished.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, selection(), null,
                Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor, which stays owned by the loader that delivered
        // it.
        adapter.swapCursor(data);
        if (data != null) {
            index = CustomLinearLayout.buildIndexFromCursor(data, Contacts.DISPLAY_NAME);
            sideIndex.loadSideIndex(index);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor before the loader closes it, so the list never reads a closed
        // cursor.
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor c = (Cursor) adapter.getItem(position);
        Bundle data = new Bundle();
        data.putString("name", c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME)));
        // The id passed to onItemClick is the adapter's row id, taken from the _ID column, so it
        // is the contact id. The cast requires the host activity to implement
        // OnDetailsRequestListener.
        data.putLong("_id", id);
        ((OnDetailsRequestListener) getActivity()).showDetails(data);
    }
}
