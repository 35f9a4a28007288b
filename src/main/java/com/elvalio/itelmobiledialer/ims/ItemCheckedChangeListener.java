package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps a ticked row's group id in the fragment's selection, reading the row from its holder.
 */
final class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ImsHistoryCursorAdapter adapter;

    ItemCheckedChangeListener(ImsHistoryCursorAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String groupId = ((HistoryViewHolder2) ((View) buttonView.getParent()).getTag()).groupId;
        adapter.historyFragment.selectedIds.remove(groupId);
        if (isChecked)
            adapter.historyFragment.selectedIds.add(groupId);
    }
}
