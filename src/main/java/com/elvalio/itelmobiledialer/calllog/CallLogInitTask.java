package com.elvalio.itelmobiledialer.calllog;

/** Starts the fragment's call log loader (id 0), posted once its list is set up. */
final class CallLogInitTask implements Runnable {
  final CallLogListFragment fragment;

  CallLogInitTask(final CallLogListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
  }
}
