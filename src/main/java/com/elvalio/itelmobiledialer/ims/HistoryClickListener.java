package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap on a history row opens its chat, or in edit mode ticks the row.
 */
final class HistoryClickListener implements View.OnClickListener {
    final HistoryAdapter adapter;
    final String groupId;
    final String number;

    HistoryClickListener(HistoryAdapter adapter, long id, String groupId, String number) {
        this.adapter = adapter;
        this.groupId = groupId;
        this.number = number;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.owner.editMode)
            ((HistoryViewHolder) ((View) v.getParent()).getTag()).checkBox.toggle();
        else
            ChatOpener.open(adapter.owner.getActivity(), groupId, number);
    }
}
