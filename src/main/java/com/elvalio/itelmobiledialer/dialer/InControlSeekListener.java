package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.media.MediaManager;

/**
 * Volume SeekBar in_control: the label of the chosen level (in_control_1 for progress 0) turns green and
 * the one chosen before turns white again. The level (progress + 1) scales the audio played.
 */
final class InControlSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CallFrameGUIActivity activity;

    InControlSeekListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.clearVolumeLabel(seekBar);
        activity.highlightVolumeLabel(seekBar, progress + 1);
        MediaManager.inLevel = progress + 1;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
