package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap on a contact row ticks or unticks its checkbox.
 */
final class PeopleClickListener implements View.OnClickListener {
    final PeopleSelectionAdapter adapter;
    final PeopleViewHolder holder;

    PeopleClickListener(PeopleSelectionAdapter adapter, PeopleViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        holder.checkBox.toggle();
    }
}
