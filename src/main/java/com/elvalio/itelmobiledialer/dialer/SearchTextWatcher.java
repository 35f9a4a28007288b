/*
 * Restarts loader 0 of InviteFriendsFragment after each edit of the search field, with the
 * fragment as its callbacks; the other two TextWatcher callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

// Reloads the invite contact list whenever the search text changes.
final class SearchTextWatcher implements TextWatcher {
    final InviteFriendsFragment fragment;

    SearchTextWatcher(InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final void afterTextChanged(Editable s) {
        // The null bundle passes no arguments, so any filter the new loader applies comes from the
        // fragment itself.
        this.fragment.getLoaderManager().restartLoader(0, null, this.fragment);
    }
}
