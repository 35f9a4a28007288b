/*
 * Opens the system contact editor through ACTION_EDIT, using a URI made by appending
 * ShowDetailsFragment's contactId to Contacts.CONTENT_URI.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/** Edit button of ShowDetailsFragment: opens the system editor for the shown contact. */
final class EditClickListener implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    EditClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // With no contact id the tap does nothing. Checking first also avoids unboxing a null id
        // into the long that withAppendedId takes.
        if (fragment.contactId != null) {
            fragment.startActivity(new Intent(Intent.ACTION_EDIT,
                    ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId)));
        }
    }
}
