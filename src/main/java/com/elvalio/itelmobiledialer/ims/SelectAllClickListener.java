/*
 * Works on whichever history fragment was passed in, reading its cursor, selection sets and
 * adapter directly. The selection is always cleared first and rebuilt only when the box is ticked.
 * The adapter is notified last, so the row boxes redraw from the rebuilt sets.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/**
 * The select-all box ticks every listed row, or clears the selection when unticked.
 */
final class SelectAllClickListener implements View.OnClickListener {
    final ImsHistoryFragment history;
    final ImsHistoryFragment2 groupHistory;

    SelectAllClickListener(ImsHistoryFragment history) {
        this.history = history;
        this.groupHistory = null;
    }

    SelectAllClickListener(ImsHistoryFragment2 groupHistory) {
        this.history = null;
        this.groupHistory = groupHistory;
    }

    @Override
    public final void onClick(View v) {
        boolean all = ((android.widget.CheckBox) v).isChecked();
        Cursor cursor = history != null ? history.cursor : groupHistory.cursor;
        if (history != null) {
            history.selectedNumbers.clear();
            history.selectedGroups.clear();
        } else {
            groupHistory.selectedIds.clear();
        }
        // Runs only when ticked and a cursor exists; moveToPosition returns false past the last
        // row, which ends the loop, so an empty cursor selects nothing.
        for (int i = 0; all && cursor != null && cursor.moveToPosition(i); i++) {
            String groupId = cursor.getString(cursor.getColumnIndex("groupid"));
            // The group fragment stores every row's groupid, null included; the other keeps group
            // rows by groupid and single rows by number.
            if (history == null)
                groupHistory.selectedIds.add(groupId);
            else if (groupId != null)
                history.selectedGroups.add(groupId);
            else
                history.selectedNumbers.add(cursor.getString(cursor.getColumnIndex("number")));
        }
        (history != null ? history.historyAdapter : groupHistory.historyAdapter).notifyDataSetChanged();
    }
}
