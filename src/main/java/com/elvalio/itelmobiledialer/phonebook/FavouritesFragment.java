package com.elvalio.itelmobiledialer.phonebook;

import android.provider.ContactsContract.Contacts;

/** The starred (favourite) contacts, shown like the contacts list. */
public class FavouritesFragment extends ContactsFragment {

    @Override
    String selection() {
        return Contacts.STARRED + " = 1";
    }

    public void refresh() {
        reload();
    }
}
