/*
 * Lists every row of the local "transactions" table, newest date first, through
 * MoneyTransferLogAdapter, which is given the "date" column name. The fragment opens the cursor
 * when its activity is created and closes it in onDestroy.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * The log of saved transfers, newest first, in day sections.
 */
public final class MoneyTransferLogFragment extends ListFragment {
    /**
     * Open from onActivityCreated until onDestroy, and null if the fragment is destroyed before
     * that.
     */
    private Cursor cursor;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        cursor = ImsManager.getInstance(getActivity()).getReadableDatabase().query("transactions", null, null, null, null, null, "date DESC");
        setListAdapter(new MoneyTransferLogAdapter(this, cursor, "date"));
    }

    @Override
    public final void onDestroy() {
        if (cursor != null)
            cursor.close();
        super.onDestroy();
    }
}
