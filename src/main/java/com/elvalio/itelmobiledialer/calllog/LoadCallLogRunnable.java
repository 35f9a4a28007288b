package com.elvalio.itelmobiledialer.calllog;

/** Starts the fragment's call log loader (id 0), posted once its list is set up. */
final class LoadCallLogRunnable implements Runnable {
  final CallHistoryFragment fragment;

  LoadCallLogRunnable(final CallHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
  }
}
