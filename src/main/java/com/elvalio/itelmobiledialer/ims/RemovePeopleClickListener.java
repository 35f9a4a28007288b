/*
 * Opens the people picker listing only this group's current members, to choose whom to remove; the
 * result returns to SendMessageActivity under request code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.ImsManager;

/**
 * Picks members of this group to remove (request 1002).
 */
final class RemovePeopleClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The options panel is hidden before the picker opens.
        activity.showOptionsLayout.setVisibility(View.GONE);
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        // Passing members makes the picker build its list from these numbers instead of all known
        // numbers.
        intent.putExtra("members", ImsManager.getInstance(activity).getGroupMembers(SendMessageActivity.groupId));
        activity.startActivityForResult(intent, 1002);
    }
}
