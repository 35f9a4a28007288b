package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Keeps the row's number in the adapter's selection while its box is ticked.
 */
final class PeopleCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PeopleSelectionAdapter adapter;
    final String number;

    PeopleCheckListener(PeopleSelectionAdapter adapter, String number) {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.selected.remove(number);
        if (isChecked)
            adapter.selected.add(number);
    }
}
