/*
 * Serves two history screens: the constructor used sets exactly one fragment field and leaves the
 * other null, and onClick branches on which one is set.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Opens the people picker with a group-name field; the fragment gets the result (request 1001).
 */
final class CreateGroupClickListener implements View.OnClickListener {
    final ImsHistoryFragment history;
    final ImsHistoryFragment2 groupHistory;

    CreateGroupClickListener(ImsHistoryFragment history) {
        this.history = history;
        this.groupHistory = null;
    }

    CreateGroupClickListener(ImsHistoryFragment2 groupHistory) {
        this.history = null;
        this.groupHistory = groupHistory;
    }

    @Override
    public final void onClick(View v) {
        if (history != null) {
            // ImsHistoryFragment starts the picker through its own static helper.
            ImsHistoryFragment.startGroupCreation(history);
        } else {
            Intent intent = new Intent(groupHistory.getActivity(), IMSPeopleSelectionActivity.class);
            intent.putExtra("showgroupname", true);
            // Started from the fragment, not its activity, so the fragment's onActivityResult
            // receives request code 1001.
            groupHistory.startActivityForResult(intent, 1001);
        }
    }
}
