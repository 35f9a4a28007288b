/*
 * One object serves two roles. As the options-row click listener, it hides the options and opens a
 * dialog whose EditText holds the current group name. As that dialog's OK listener, it reads the
 * field back and renames the group. Cancel has no listener and just closes the dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Asks for a new group name and renames the group with it.
 */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final SendMessageActivity activity;
    /**
     * Replaced on each click, so OK always reads the field of the newest dialog.
     */
    EditText input;

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showOptionsLayout.setVisibility(View.GONE);
        input = new EditText(activity);
        input.setText(activity.groupName);
        new AlertDialog.Builder(activity).setTitle(R.string.change_group_name).setView(input)
                .setPositiveButton(R.string.ok_button, this).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        // Blank or whitespace-only names are ignored and the name stays unchanged.
        if (name.length() > 0)
            SendMessageActivity.renameGroup(activity, name);
    }
}
