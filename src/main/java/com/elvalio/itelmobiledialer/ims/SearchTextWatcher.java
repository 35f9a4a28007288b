/*
 * Serves one of two history fragments, picked by the constructor used. After every edit it stores
 * the whole text as that fragment's search key and restarts loader 0 with the fragment as
 * callbacks, so its list reloads with the new filter.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters a history list by the typed text, reloading it.
 */
final class SearchTextWatcher implements TextWatcher {
    final ImsHistoryFragment history;
    final ImsHistoryFragment2 groupHistory;

    SearchTextWatcher(ImsHistoryFragment history) {
        this.history = history;
        this.groupHistory = null;
    }

    SearchTextWatcher(ImsHistoryFragment2 groupHistory) {
        this.history = null;
        this.groupHistory = groupHistory;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Exactly one field is non-null; the group constructor leaves history null, so the else
        // branch uses groupHistory.
        if (history != null) {
            history.searchKey = s.toString();
            history.getLoaderManager().restartLoader(0, null, history);
        } else {
            groupHistory.query = s.toString();
            groupHistory.getLoaderManager().restartLoader(0, null, groupHistory);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
