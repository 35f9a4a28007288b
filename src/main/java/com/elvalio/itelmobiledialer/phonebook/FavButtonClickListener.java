/*
 * Reads the shown contact's favourite state through ContactUtils, writes the opposite, then has
 * ShowDetailsActivity redraw its star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/** Star button of ShowDetailsActivity: flips the contact's favourite (starred) flag. */
final class FavButtonClickListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    FavButtonClickListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // ContactUtils takes the id as text, so 42 becomes "42".
        String id = "" + activity.contactId;
        ContactUtils.setFavourite(activity, id, !ContactUtils.isFavourite(activity, id));
        // Runs after the write, so the icon shows the new state.
        activity.updateFavouriteIcon();
    }
}
