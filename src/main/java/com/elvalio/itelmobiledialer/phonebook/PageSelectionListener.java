package com.elvalio.itelmobiledialer.phonebook;

/** Told which phone book page the pager has moved to. */
interface PageSelectionListener {
    void onPageSelected(int position);
}
