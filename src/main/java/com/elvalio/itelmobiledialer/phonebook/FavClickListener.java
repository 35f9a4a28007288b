/*
 * Reads the shown contact's favourite state through ContactUtils, writes the opposite, then has
 * ShowDetailsFragment redraw its star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/** Star button of ShowDetailsFragment: flips the contact's favourite (starred) flag. */
final class FavClickListener implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    FavClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String id = "" + fragment.contactId;
        // The fragment's activity serves as the context for both the read and the write.
        ContactUtils.setFavourite(fragment.getActivity(), id, !ContactUtils.isFavourite(fragment.getActivity(), id));
        // Runs after the write, so the icon reflects the flipped state.
        fragment.updateFavouriteIcon();
    }
}
