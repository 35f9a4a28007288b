package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap on a group history row opens its chat, or in selection mode ticks the row.
 */
final class HistoryItemClickListener implements View.OnClickListener {
    final ImsHistoryCursorAdapter adapter;
    final String groupId;
    final String number;

    HistoryItemClickListener(ImsHistoryCursorAdapter adapter, long id, String groupId, String number) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.historyFragment.selectionMode)
            ((HistoryViewHolder2) ((View) v.getParent()).getTag()).checkBox.toggle();
        else
            ChatOpener.open(adapter.historyFragment.getActivity(), groupId, number);
    }
}
