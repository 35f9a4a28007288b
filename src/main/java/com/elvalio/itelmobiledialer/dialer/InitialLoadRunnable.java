package com.elvalio.itelmobiledialer.dialer;

// Starts the first load of the invite contact list.
final class InitialLoadRunnable implements Runnable {
    final InviteFriendsFragment fragment;

    InitialLoadRunnable(InviteFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
    }
}
