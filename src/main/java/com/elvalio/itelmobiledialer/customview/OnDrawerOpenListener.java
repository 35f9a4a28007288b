package com.elvalio.itelmobiledialer.customview;

/** Told when a MultiDirectionSlidingDrawer has opened. */
public interface OnDrawerOpenListener {
    void onDrawerOpened();
}
