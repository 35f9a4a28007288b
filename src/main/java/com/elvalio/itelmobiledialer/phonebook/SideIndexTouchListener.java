package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/** Touching or dragging along the side index scrolls the contacts list to that letter's first row. */
final class SideIndexTouchListener implements View.OnTouchListener {
    final ContactsFragment fragment;

    SideIndexTouchListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int size = fragment.index.size();
        if (size == 0 || v.getHeight() == 0) {
            return false;
        }
        int entry = Math.max(0, Math.min(size - 1, (int) (event.getY() * size / v.getHeight())));
        fragment.listView.setSelection((Integer) ((Object[]) fragment.index.get(entry))[1]);
        return true;
    }
}
