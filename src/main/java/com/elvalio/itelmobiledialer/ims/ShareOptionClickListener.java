package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Passes the tapped share icon's position to the host of MultimediaShareFragment.
 */
final class ShareOptionClickListener implements View.OnClickListener {
    final MultimediaShareAdapter adapter;
    final int position;

    ShareOptionClickListener(MultimediaShareAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.fragment.optionListener.onOptionClicked(position);
    }
}
