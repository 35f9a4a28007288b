/*
 * newInstance puts the members and group name into the arguments bundle, so they survive
 * re-creation of the fragment. onCreateDialog then maps each member number to a contact name and
 * shows them as a list titled with the group name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * Lists a group's members by contact name, or by number where there is none.
 */
public final class GroupMembersDialogFragment extends DialogFragment {

    static GroupMembersDialogFragment newInstance(String[] members, String groupName, String groupId) {
        GroupMembersDialogFragment fragment = new GroupMembersDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("members", members);
        args.putString("groupname", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] members = getArguments().getStringArray("members");
        String[] names = new String[members.length];
        for (int i = 0; i < members.length; i++) {
            String name = ContactUtils.getContactName(getActivity(), members[i]);
            // A null or empty lookup falls back to the number itself; for example, a member with
            // no contact entry is listed as their number. The order follows the members array.
            names[i] = name == null || name.length() == 0 ? members[i] : name;
        }
        // The items have no click action; the list is for display only.
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("groupname"))
                .setItems(names, null).create();
    }
}
