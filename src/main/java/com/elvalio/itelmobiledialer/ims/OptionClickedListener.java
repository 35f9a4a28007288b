package com.elvalio.itelmobiledialer.ims;

/**
 * Host of MultimediaShareFragment: told which share option (0 photo, 1 video, 2 gallery, 3 file) was picked.
 */
interface OptionClickedListener {
    void onOptionClicked(int optionId);
}
