/*
 * Writes the rate and duration lines of the main dialer screen. Each line puts a localized label
 * before text captured when the runnable was made.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

final class RateDurationRunnable implements Runnable {
    private final String rateText;
    private final String durationText;
    private final ITelMobileDialerGUI gui;

    RateDurationRunnable(ITelMobileDialerGUI gui, String rateText, String durationText) {
        this.gui = gui;
        this.rateText = rateText;
        this.durationText = durationText;
    }

    public final void run() {
        // No separator is added, so any space must come from the label or the value.
        this.gui.rateView.setText(this.gui.getString(R.string.rate) + this.rateText);
        this.gui.durationView.setText(this.gui.getString(R.string.duration) + this.durationText);
    }

}
