package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps a ticked row's group id or number in the fragment's selection. The row is read from its
 * holder, which the adapter updates before it sets the box.
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener {
    final HistoryAdapter adapter;
    final String groupId;

    HistoryCheckListener(HistoryAdapter adapter, String groupId) {
        this.adapter = adapter;
        this.groupId = groupId;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        HistoryViewHolder holder = (HistoryViewHolder) ((View) buttonView.getParent()).getTag();
        java.util.ArrayList list = holder.groupId != null ? adapter.owner.selectedGroups : adapter.owner.selectedNumbers;
        String key = holder.groupId != null ? holder.groupId : holder.number;
        list.remove(key);
        if (isChecked)
            list.add(key);
    }
}
